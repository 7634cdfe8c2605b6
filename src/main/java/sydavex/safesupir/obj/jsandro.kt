/*
 * Exposes Android features to script running in a WebView: each @JavascriptInterface method can be
 * called from page code and forwards to the host basepage, the shared umum state, local databases
 * or restpi. The host must call setContext, and usually setwebactivity, before script calls in,
 * because most methods dereference mContext with !!. Bridge methods run on a WebView background
 * thread, so calls that start or show activities are posted with runOnUiThread. Network and
 * database calls block that thread and hand their text result straight back to script.
 */
package sydavex.safesupir.obj

import android.content.Context
import android.os.Vibrator
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.Toast

import com.google.gson.Gson

import org.json.JSONObject

import sydavex.safesupir.basepage

open class jsandro {

    /**
     * Null until setContext runs; methods that use !! on it throw NullPointerException if script
     * calls them first.
     */
    var mContext : basepage? = null
    var mWebView : WebView? = null
    var isprogress : Boolean =false

    fun setContext(icontext : basepage) {
        mContext=icontext
    }

    fun setwebactivity(iweb : WebView) {
        mWebView=iweb
    }

    @JavascriptInterface
    fun jsGetar() {
        // With no context set, the safe call yields null and the cast to the non-null Vibrator
        // throws; otherwise the device vibrates for 100 ms.
        val v = this.mContext?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        v.vibrate(100)
    }

    @JavascriptInterface
    fun jsback() {
        // Drops the newest entry of umum.listintent so the list stays in step with the activity
        // being finished; on an empty list removeAt(-1) throws.
        umum.listintent.removeAt(umum.listintent.size-1)
        mContext!!.finish()
    }

    @JavascriptInterface
    fun readserver(icontent : String) : String
    {
        // Blocking HTTP POST whose response body text is returned to script unchanged.
        val ahasil = umum.myrestpi.getdata(icontent)
        return ahasil
    }

    @JavascriptInterface
    fun panggilmenu(isid : String) : String
    {
        val ahasil = umum.panggilmenu(isid)
        return ahasil
    }

    @JavascriptInterface
    fun panggilutamadarilogin()
    {
        // Posted to the UI thread because it switches pages, and bridge calls arrive on a
        // background thread.
        mContext!!.runOnUiThread {
            umum.panggilutamadarilogin(mContext!!)
        }
    }

    @JavascriptInterface
    fun panggillogin()
    {
        mContext!!.runOnUiThread {
            umum.panggillogin(mContext!!)
        }
    }

    @JavascriptInterface
    fun readlocalmaster(icommand: String):String
    {
        // Throws NullPointerException when umum.masterdb has not been set.
        return umum.masterdb?.selectdata(icommand)!!
    }

    @JavascriptInterface
    fun readlocaltrans(icommand: String):String
    {
        // umum.dbtran is created by setnamadb, so script must call that first or this throws.
        return umum.dbtran?.selectdata(icommand)!!
    }

    @JavascriptInterface
    fun addsqltable(isql: String)
    {
        // mdblite.onCreate runs the queued statements in order, so they must be added before that
        // database is first created.
        umum.listsqldb.add(isql)
    }

    @JavascriptInterface
    fun addnamatable(isql: String)
    {
        // mdblite.onUpgrade drops every table named in this list.
        umum.listnamadb.add(isql)
    }

    @JavascriptInterface
    fun setnamadb(isql: String)
    {
        // The name must be stored before the database object is built and opened on the next
        // lines.
        umum.dbtrans = isql
        umum.dbtran = transdb(mContext!!.applicationContext )
        umum.dbtran!!.open()
    }

    @JavascriptInterface
    fun panggildb(iitemsp: String) : String
    {
        // The bridge passes the page's itemsp as JSON text: only strings and numbers cross it
        return umum.panggildb(Gson().fromJson(iitemsp, itemsp::class.java))
    }

    @JavascriptInterface
    fun getgps(): String {
        val gps = cgps(mContext!!)
        val along: String = gps.getLongitude().toString()
        val alat: String = gps.getLatitude().toString()
        umum.Longitude = along
        umum.Latitude = alat
        // Both coordinates are put as strings, so latitude -6.2 and longitude 106.8 give
        // {"lat":"-6.2","lon":"106.8"}.
        var ajb : JSONObject = JSONObject()
        ajb.put("lat",umum.Latitude)
        ajb.put("lon",umum.Longitude)
        val adata = ajb.toString()
        return adata
    }

    @JavascriptInterface
    fun getalamatgps(): String {
        val ahasil = umum.ambilalamat(mContext)
        return ahasil
    }

    @JavascriptInterface
    fun panggilpage(ival: String)
    {
        // Parsing runs on the bridge thread, so malformed JSON throws back to script; the four
        // getString lookups run later on the UI thread and throw there if a key is missing.
        val bobj = JSONObject(ival)
        mContext?.runOnUiThread {
            mContext!!.startActivity(mContext!!.intentpage(bobj.getString("activit"), bobj.getString("html"),
                    bobj.getString("reload"), bobj.getString("versi")))
        }
    }

    @JavascriptInterface
    fun showmsg(kode: String,msg: String,ket: String)
    {
        mContext!!.Alert(kode,msg,ket)
    }

    @JavascriptInterface
    fun jsKamera(ipath: String,idirect: String) {
        mContext!!.ambilFoto(ipath,"safemobile")
    }

    @JavascriptInterface
    fun jsSendFoto(ipath: String) {
        val ahasil=umum.myrestpi.uploadImage(ipath)
        // A Toast appears only when the upload returns a non-empty body.
        if (!ahasil.equals("")) {
            Toast.makeText(mContext!!, ahasil, Toast.LENGTH_LONG).show()
        }
    }

    @JavascriptInterface
    fun kirimlog() {
        // Passes this bridge itself to the export routine.
        umum.exportDatabase(this)
    }


}
