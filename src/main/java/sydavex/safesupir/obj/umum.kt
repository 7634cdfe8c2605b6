/*
 * Holds app-wide shared state in a companion object (database handles, location, user id, open
 * pages, main activity) and the helpers that use it. Server calls build an itemsp, serialize it
 * with Gson, send it through myrestpi.getdata and parse a JSON reply shaped as meta.http_status
 * and data.nilai.Table. Menu rows from such a reply replace the contents of tmenu in the master
 * database. The navigation helpers finish every tracked page and then call mainact, so mainact
 * must be set before they run. exportDatabase copies the SQLite files into a cache folder, uploads
 * them and reports the result through the caller.
 */
package sydavex.safesupir.obj

import android.content.Context
import android.location.Geocoder
import android.os.Environment
import com.google.gson.GsonBuilder
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
import sydavex.safesupir.MainActivity
import sydavex.safesupir.basepage

class umum {
    companion object {
        var masterdb:transmaster? = null
        var dbutama = "SMU6"
        var dbtrans = ""
        var dbtran: transdb? = null
        var debugmode:Boolean = false
        var debugluar:Boolean = false
        var listsqldb:ArrayList<String> = arrayListOf()
        var listnamadb:ArrayList<String> = arrayListOf()
        var namapackage:String = "sydavex.safesupir"
        var Longitude:String = ""
        var Latitude:String = ""
        var namaalamat:String = ""
        var iduser:String =""
        var mypath = pathfoto()
        var listintent : MutableList<pageintent> = mutableListOf()
        var workdir: String = Environment.getExternalStorageDirectory().absolutePath + "/safesupir/"
        var myrestpi = restpi()
        var menuutama:JSONObject = JSONObject()
        // The running MainActivity, which registers itself when it starts
        lateinit var mainact : MainActivity

        /**
         * Returns the text result of a statement on masterdb, or "" when masterdb is null (the !!
         * throws and is caught) or the statement fails; insertmenu also sends delete and insert
         * statements through here and ignores the result.
         */
        fun bacasqlitemaster(istr:String): String{
            try {
                val ahasil = masterdb?.selectdata(istr)
                return ahasil!!
            }catch (e:Exception){
                return ""
            }
        }
        /**
         * Same contract as bacasqlitemaster, but run against dbtran.
         */
        fun bacasqlitetrans(istr:String): String{
            try {
                val ahasil = dbtran?.selectdata(istr)
                return ahasil!!
            }catch (e:Exception){
                return ""
            }
        }

        /**
         * Fetches the menu for session isid, stores it in tmenu through insertmenu and returns the
         * raw reply; a reply that is not JSON makes insertmenu throw out of this method.
         */
        fun panggilmenu(isid:String):String{
            val aitemsp = itemsp()
            aitemsp.setSid(isid)
            aitemsp.setServerdb("MSAFE")
            aitemsp.setSp("[IT].[ANDRO_READ]")
            aitemsp.setMvitem("þ20190102þþþ")
            aitemsp.setAction("1")
            aitemsp.setOthval("MENUSUPIR")
            val gson = GsonBuilder().setPrettyPrinting().create()
            val ajsonitem = gson.toJson(aitemsp)
            val ahasil =  myrestpi.getdata(ajsonitem)
            insertmenu(ahasil)
            return ahasil
        }
        fun panggilutamadarilogin(ibase:basepage){
            // With an empty list the range 0..-1 is empty and nothing is finished; an entry with a
            // null mcontext throws here, before the list is cleared.
            for(i in 0..listintent.size-1){
                val apageintent =listintent[i]
                apageintent.mcontext!!.finish()
            }
            // Emptied after finishing so these pages are not finished again by a later call.
            listintent.clear()
            mainact.panggilutama()
        }
        /**
         * Same page teardown as panggilutamadarilogin, but mainact opens the login screen through
         * panggilact.
         */
        fun panggillogin(ibase:basepage){
            for(i in 0..listintent.size-1){
                val apageintent =listintent[i]
                apageintent.mcontext!!.finish()
            }
            listintent.clear()
            mainact.panggilact()
        }
        /**
         * Closes the calling page and the main activity; pages tracked in listintent are not
         * finished here.
         */
        fun keluar(ibase:basepage){
            ibase.finish()
            mainact.finish()
        }

        // Value as an SQL string literal body, with single quotes doubled
        private fun sqlstr(ivalue: Any): String = ivalue.toString().replace("'", "''")

        // App-private folder that holds database copies before upload
        private fun backupdir(idata: File): File {
            // java.io.File collapses the doubled slashes, so with a data directory of /data this
            // gives /data/data/sydavex.safesupir/cache. mkdirs returns false when the folder
            // already exists, and that result is ignored.
            val adir = File(idata, "//data//" + namapackage + "//cache//")
            adir.mkdirs()
            return adir
        }

        fun insertmenu(ihasil:String){
            val ajsonobj    = JSONObject(ihasil)
            // The equality holds only when the parsed value is the integer 200; a string "200" or
            // any other status skips the update, leaving the old tmenu rows in place.
            if ((ajsonobj.get("meta") as JSONObject).get("http_status") == 200){
                val alis: JSONArray =  ((ajsonobj.get("data") as JSONObject).get("nilai") as JSONObject)
                                        .getJSONArray("Table")
                // All rows are removed first so tmenu mirrors exactly the rows of this reply.
                var asql = "delete from tmenu"
                bacasqlitemaster(asql)
                for(i in 0..alis.length()-1){
                    val bitem = alis.getJSONObject(i)
                    // If several rows have kode "utama", the last one wins; if none do, menuutama
                    // keeps its previous value.
                    if (bitem.get("kode").toString() == "utama"){
                        menuutama = bitem
                    }
                    // menuheader goes into nama, isreload into reload, and deskripsi is always
                    // stored empty; sqlstr turns a value like O'Brien into 'O''Brien' inside the
                    // literal.
                    asql = "insert into tmenu (urut, idmenu,nama, deskripsi, html,reload, gbr, versi,activit, kodetampil) values " +
                            "('" + sqlstr(bitem.get("urut")) + "', '" + sqlstr(bitem.get("idmenu"))+ "', '" +
                            sqlstr(bitem.get("menuheader"))+"', '', '" +
                            sqlstr(bitem.get("html")) + "', '" +
                            sqlstr(bitem.get("isreload")) + "', '" + sqlstr(bitem.get("gbr")) + "', '" +
                            sqlstr(bitem.get("versi")) +  "', '" +
                            sqlstr(bitem.get("activit")) + "', '" +
                            sqlstr(bitem.get("kode")) +  "')"
                    bacasqlitemaster(asql)
                }
            }
        }
        // True when the server's version matches this app's version
        fun cekversidb(): Boolean{
            var ahasil = false
            val aitemsp = itemsp()
            aitemsp.setSid("1")
            aitemsp.setServerdb("MSAFE")
            aitemsp.setSp("[dbo].[GETVERSI]")
            aitemsp.setMvitem("þ20190102þþþ")
            aitemsp.setAction("1")
            aitemsp.setOthval("MENU")
            aitemsp.setKey("SAFESUPIR")
            val gson = GsonBuilder().setPrettyPrinting().create()
            val ajsonitem = gson.toJson(aitemsp)
            val ahasildata =  umum.myrestpi.getdata(ajsonitem)
            val ajsonobj    = JSONObject(ahasildata)
            if ((ajsonobj.get("meta") as JSONObject).get("http_status") == 200){
                val alis: JSONArray =  ((ajsonobj.get("data") as JSONObject).get("nilai") as JSONObject)
                        .getJSONArray("Table")
                // Only the first row's AT1 is read; an empty Table throws a JSONException that is
                // not caught here.
                val aversiweb = alis.getJSONObject(0).get("AT1").toString()
                val aversiskir = "1.1"
                // Any status other than 200, or a different version string, leaves the result
                // false.
                if (aversiskir == aversiweb)
                    ahasil = true
            }
            return  ahasil
        }

        /**
         * Sends the caller's itemsp as is, and like panggilmenu passes the reply to insertmenu, so
         * a 200 reply replaces the tmenu rows.
         */
        fun panggildb(iitemsp: itemsp): String{
            val gson = GsonBuilder().setPrettyPrinting().create()
            val ajsonitem = gson.toJson(iitemsp)
            val ahasil =  umum.myrestpi.getdata(ajsonitem)
            insertmenu(ahasil)
            return ahasil
        }
        fun ambilalamat(icontext: Context?):String{
            var ahasil = ""
            namaalamat = ""
            try {
                val geocoder = Geocoder(icontext, Locale.getDefault())
                // An empty or non-numeric Latitude or Longitude throws here. The catch then returns
                // "".
                val addresses = geocoder.getFromLocation(umum.Latitude.toDouble(),umum.Longitude.toDouble(), 1)
                // Only the first match is used; an empty result list throws, which the catch turns
                // into "". namaalamat was cleared above, so it stays empty on failure.
                ahasil = addresses[0].getAddressLine(0)
                namaalamat = ahasil
            }catch (e:Exception){

            }
            return ahasil
        }
        fun exportDatabase(sender: jsandro){
            var ahasil = ""
            try
            {
                val data = Environment.getDataDirectory()
                val backupFolder = backupdir(data)

                val databaseName = dbutama
                // With dbutama "SMU6" this resolves to
                // /data/data/sydavex.safesupir/databases/SMU6, copied to
                // cache/master<iduser>.sqlite.
                val currentDBPath =  "//data//" + namapackage + "//databases//" + databaseName
                val backupDBPath = "master" + iduser + ".sqlite"

                val currentDB = File(data, currentDBPath)
                val backupDB = File(backupFolder, backupDBPath)

                // A missing database file uploads nothing and leaves ahasil at "".
                if (currentDB.exists())
                {
                    val src = FileInputStream(currentDB).getChannel()
                    val dst = FileOutputStream(backupDB).getChannel()
                    try {
                        // FileOutputStream has already truncated any older copy; the finally block
                        // closes both channels even if the copy or size call throws.
                        dst.transferFrom(src, 0, src.size())
                    } finally {
                        src.close()
                        dst.close()
                    }
                    ahasil = myrestpi.uploadfile(backupDB.absolutePath)
                    // The separator is added only after the master upload returns, ahead of the
                    // trans result.
                    ahasil = ahasil + " --- "
                }
            }
            catch (e:Exception){
                // A failure here is reported, but the trans export below still runs.
                sender.showmsg("hasilupload",e.message.toString(),"Error")
            }
            // Trans is exported only when a trans database name is set.
            if (dbtrans != "")try
            {
                val data = Environment.getDataDirectory()
                val backupFolder = backupdir(data)

                val databaseName = dbtrans
                val currentDBPath =  "//data//" + namapackage + "//databases//" + databaseName
                // The trans copy gets its own name, Trans<iduser>.sqlite, so it does not overwrite
                // the master copy.
                val backupDBPath = "Trans" + iduser + ".sqlite"

                val currentDB = File(data, currentDBPath)
                val backupDB = File(backupFolder, backupDBPath)

                if (currentDB.exists())
                {
                    val src = FileInputStream(currentDB).getChannel()
                    val dst = FileOutputStream(backupDB).getChannel()
                    try {
                        dst.transferFrom(src, 0, src.size())
                    } finally {
                        src.close()
                        dst.close()
                    }
                    ahasil = ahasil + myrestpi.uploadfile(backupDB.absolutePath)
                }
            }
            catch (e:Exception){
                sender.showmsg("hasilupload",e.message.toString(),"Error")
            }
            // Shown on every call, even after errors, with ahasil as master result, separator,
            // trans result, or "" when nothing was uploaded.
            sender.showmsg("hasilupload",ahasil,"upload data")
        }
    }
}
