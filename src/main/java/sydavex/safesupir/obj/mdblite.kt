/*
 * Builds an SQLite database whose schema comes from lists that page script fills at runtime.
 * onCreate runs each statement from umum.listsqldb. onUpgrade drops each table named in
 * umum.listnamadb and then rebuilds through onCreate.
 */
package sydavex.safesupir.obj

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class mdblite(context: Context) : SQLiteOpenHelper(context, New_DB_NAME, null, version) {

    override fun onCreate(db: SQLiteDatabase) {
        try {
            // An exception ends the loop, so statements after a failing one are skipped and the
            // error is only printed.
            for (i in 0..umum.listsqldb.size-1) {
                val asqlstr = umum.listsqldb[i];
                db.execSQL(asqlstr);
            }
        } catch (ex: Exception) {
            print(ex.toString())
        }

    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        for (i in 0..umum.listnamadb.size-1) {
            var asqlstr = umum.listnamadb[i];
            asqlstr = "DROP TABLE IF EXISTS " + asqlstr;
            db.execSQL(asqlstr);
        }
        onCreate(db);
    }

    companion object {

        /**
         * A getter, so the name is read from umum.dbtrans each time a helper is constructed.
         */
        val New_DB_NAME get() = umum.dbtrans
        val version = 2
    }

}
