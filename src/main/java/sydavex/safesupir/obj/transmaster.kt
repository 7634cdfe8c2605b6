/*
 * Wraps the SQLite database from mdbmaster; open builds the helper and a writable database, and
 * every other method reads through the database field, so open must succeed first. selectdata
 * serializes query results to JSON the same way transdb does, while selectdatanative hands back
 * the live cursor. Pages are kept in table tpage under a kode: inserthtml stores a file's bytes
 * read by readFile, inserthtml2 stores a string's bytes, and gethtml decodes the stored blob back
 * to text. gethtml replaces the shared database field with the helper's readable database, and
 * later calls then use that one.
 */
package sydavex.safesupir.obj

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.widget.Toast
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.nio.charset.Charset

@SuppressLint("Recycle")
class transmaster(private val context: Context) {
    private var dbHelper: mdbmaster? = null
    private var database: SQLiteDatabase? = null
    @Throws(SQLException::class)
    fun open(): transmaster? {
        try {
            dbHelper = mdbmaster(context)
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
        var cur: Cursor? = null
        try {
            cur = database!!.rawQuery(isql, null)
            if (cur!!.moveToFirst()) {
                ajsonarr = JSONArray()
                do {
                    ajsonobj = JSONObject()
                    for (i in 0..cur.getColumnCount() - 1) {
                        anamacol = cur.getColumnName(i)
                        aisi = cur.getString(i)
                        // As in transdb, SQL NULL is written as the text "null".
                        if (aisi == null) aisi = "null"
                        ajsonobj.put(anamacol, aisi)
                    }
                    ajsonarr.put(ajsonobj)
                } while (cur.moveToNext())
                aval = ajsonarr.toString()
            }
        } catch (ex: Exception) {

        } finally {
            try {
                cur!!.close()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        return aval
    }

    // The open cursor, which the caller closes, or null when the query fails
    fun selectdatanative(isql: String): Cursor? {
        var cur: Cursor? = null
        try {
            cur = database!!.rawQuery(isql, null)
        } catch (ex: Exception) {

        }

        return cur
    }

    fun gethtml(ikode: String): String? {
        var asql: String
        var avalue: String
        var cur: Cursor?
        database = dbHelper?.readableDatabase
        asql = "SELECT * "
        asql = asql + " from tpage "
        asql = asql + " where  kode  = ?"
        // ikode is passed as a bound argument, so it is never spliced into the SQL text.
        cur = database!!.rawQuery(asql, arrayOf(ikode))
        try {
            cur!!.moveToFirst()
            // Takes column index 1 of the first matching row, the second column of tpage, as a
            // blob. With no match, moveToFirst is false, getBlob throws and the catch yields "".
            val anilai = cur.getBlob(1)
            avalue = String(anilai, Charset.defaultCharset())
        } catch (ex: Exception) {
            avalue = ""
        }
        try {
            cur!!.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return avalue
    }

    fun inserthtml(ikode: String, ifile: String, iversi: String) {
        var values = ContentValues()
        values.put("kode", ikode)
        // Stores the raw file bytes; inserthtml2 stores its text's bytes in the same column.
        values.put("nilai", readFile(ifile))
        values.put("versi", iversi)
        // The row id that insert returns, or -1 on failure, is discarded.
        database!!.insert("tpage", null, values)
    }

    fun inserthtml2(ikode: String, idata: String, iversi: String) {
        var values = ContentValues()
        values.put("kode", ikode)
        // As bytes, since gethtml reads a blob: text read that way keeps its terminating NUL.
        values.put("nilai", idata.toByteArray(Charset.defaultCharset()))
        values.put("versi", iversi)
        database!!.insert("tpage", null, values)
    }

    fun readFile(file: String): ByteArray {
        var inputStream: FileInputStream? = null
        var baos = ByteArrayOutputStream(8192)
        try {
            var ifile = File(file)
            inputStream = FileInputStream(ifile)

            val buffer = ByteArray(8192)
            var amntbyte = 0
            baos = ByteArrayOutputStream(buffer.size)
            // apply stores each read count in amntbyte and passes it on to the test. For a
            // 20000-byte file the reads give 8192, 8192, 3616 and then -1, which ends the loop.
            while ((inputStream.read(buffer).apply { amntbyte = this }) > 0) {
                baos.write(buffer, 0, amntbyte)
            }

            baos.flush()
            return baos.toByteArray()
        } catch (ex: Exception) {
        } finally {
            inputStream?.close()
        }
        // Reached only after an exception. If opening the file fails, this is the empty stream
        // created at the start; otherwise it holds whatever bytes were copied before the error.
        return baos.toByteArray()
    }

    companion object
}
