/*
 * Defines the local master database with a fixed schema of three tables: tumum keyed by kode,
 * tpage holding a blob per kode with a version, and tmenu holding menu rows. onUpgrade drops all
 * three tables and calls onCreate again, so stored rows are lost whenever the version number
 * rises. The database name is taken from umum.dbutama once, when the companion object is
 * initialized.
 */
package sydavex.safesupir.obj

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class mdbmaster(context: Context) : SQLiteOpenHelper(context, New_DB_NAME, null, version) {

    override fun onCreate(db: SQLiteDatabase) {
        // A failing statement skips the remaining CREATE statements, and the exception is only
        // printed.
        try {
            // Create table
            db.execSQL("create table tumum ( "
                    +" kode text primary key "
                    +" , nilai text null );");
            // The tabs separate column names from types; SQLite treats them like spaces.
            db.execSQL("CREATE TABLE tpage ( kode\tTEXT,nilai\tBLOB,versi\tINTEGER);")
            db.execSQL("create table tmenu ( "
                    +" urut int "
                    +" , idmenu text null"
                    +" , nama text null"
                    +" , deskripsi text null"
                    +" , html text null"
                    +" , reload text null"
                    +" , gbr text null"
                    +" , versi text null"
                    +" , activit text null"
                    +" , kodetampil text null"
                    +" );");

        } catch (ex: Exception) {
            print(ex.toString())
        }

    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        var asqlstr = "DROP TABLE IF EXISTS tumum";
        db.execSQL(asqlstr);
        asqlstr = "DROP TABLE IF EXISTS tpage";
        db.execSQL(asqlstr);
        asqlstr = "DROP TABLE IF EXISTS tmenu";
        db.execSQL(asqlstr);
        onCreate(db);
    }

    companion object {

        /**
         * Copied once at companion initialization, so later changes to umum.dbutama are not seen,
         * unlike the getter in mdblite.
         */
        val New_DB_NAME = umum.dbutama
        val version = 2
    }

}
