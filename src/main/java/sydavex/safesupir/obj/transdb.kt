/*
 * Wraps a SQLite database obtained from mdblite and turns the results of raw SQL queries into JSON
 * text. open must succeed before selectdata or close, since both dereference the helper and the
 * database with !!. A failed open shows the exception in a long Toast and returns null instead of
 * this. selectdata walks the cursor row by row and builds one JSON object per row, keyed by column
 * name.
 */
package sydavex.safesupir.obj

import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.widget.Toast
import org.json.JSONArray
import org.json.JSONObject

@SuppressLint("Recycle")
class transdb(private val context: Context) {
    private var dbHelper: mdblite? = null
    private var database: SQLiteDatabase? = null
    @Throws(SQLException::class)
    fun open(): transdb? {
        try {
            dbHelper = mdblite(context)
            database = dbHelper!!.getWritableDatabase()
        } catch (e: Exception) {
            val pesan = Toast.makeText(context, e.toString(), Toast.LENGTH_LONG)
            pesan.show()
            return null
        }
        return this
    }

    fun close() {
        dbHelper!!.close()
    }

    // Returns the rows as a JSON array string, or "" when there are none
    fun selectdata(isql: String): String {
        var ajsonobj: JSONObject
        var ajsonarr: JSONArray?
        var aval: String = ""
        var aisi: String?
        var anamacol: String?
        var cur:Cursor?=null
        try {
            cur = database!!.rawQuery(isql, null)
            if (cur!!.moveToFirst()) {
                ajsonarr= JSONArray()
                do {
                    ajsonobj = JSONObject()
                    for (i in 0..cur.getColumnCount() - 1) {
                        anamacol = cur.getColumnName(i)
                        aisi = cur.getString(i)
                        // SQL NULL becomes the text "null", so a NULL and a stored string "null"
                        // look the same to the caller.
                        if (aisi == null) aisi = "null"
                        ajsonobj.put(anamacol, aisi)
                    }
                    ajsonarr.put(ajsonobj)
                } while (cur.moveToNext())
                aval = ajsonarr.toString()
            }
        }catch (ex: Exception) {
            // aval is set only after the last row, so any failure returns "" rather than partial
            // rows.
            return aval;
        } finally {
            try {
                cur!!.close()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        return aval
    }

    companion object
}
