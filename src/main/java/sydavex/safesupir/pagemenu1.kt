/*
 * Shows a WebView page whose script supplies the app menu, which is then drawn as a native grid.
 * onCreate reads the html, reload and versi extras, enables JavaScript, registers WebAppInterface
 * as JSIAndroid and passes the view and HTML to basepage. The page then calls loadmenu with a JSON
 * array. Each element becomes a cmenu in menuList, and the list is bound to the gvMenu GridView
 * through menuadapter.
 */
package sydavex.safesupir

import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.GridView
import java.util.ArrayList
import kotlinx.android.synthetic.main.pagemenu_layout.*
import org.json.JSONArray
import sydavex.safesupir.obj.cmenu
import sydavex.safesupir.obj.jsandro
import sydavex.safesupir.obj.umum

class pagemenu1 : basepage() {
    /**
     * Backing list of the grid; loadmenu appends to it and never clears it, so a second call adds
     * its items after those of the first.
     */
    var menuList = ArrayList<cmenu>()
    var adapter: menuadapter? = null
    var isreload : Boolean = false
    var versi : String = ""

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pagemenu_layout)
        var ahtml: String = ""
        if (intent.hasExtra("html")){ ahtml = intent.getStringExtra("html") }
        if (intent.hasExtra("reload")){ isreload = (intent.getStringExtra("reload")).toLowerCase() == "true" }
        if (intent.hasExtra("versi")){ versi = intent.getStringExtra("versi") }

        webviewmenu.settings.javaScriptEnabled = true
        var JSAndroidBindingClass : WebAppInterface = WebAppInterface()
        webviewmenu.addJavascriptInterface(JSAndroidBindingClass, "JSIAndroid")
        JSAndroidBindingClass.setContext(this)
        JSAndroidBindingClass.setwebactivity(webviewmenu)
        setwebview(webviewmenu)
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webviewmenu.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        } else {
            webviewmenu.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }

        sethtml(ahtml,versi,this)
    }



    inner class WebAppInterface() : jsandro() {

        fun WebAppInterface() {
            this.setContext(this@pagemenu1)
        }



        // builds the menu grid from a JSON array sent by the page
        @JavascriptInterface
        fun loadmenu(ival: String) {
            // Methods called from JavaScript run off the UI thread, so the parsing and the grid
            // update are posted to it.
            runOnUiThread(object : Runnable {
                override fun run() {
                    val amenus = JSONArray(ival)

                    // For an array of 3 the range is 0..2; an empty array gives 0..-1, which runs
                    // no iterations.
                    for (i in 0..(amenus.length()-1)) {
                        val aitem = amenus.getJSONObject(i)
                        val amenu = cmenu()
                        // Each element must carry the keys html, activit, reload, versi, gbr and
                        // nama; a missing key makes getString throw JSONException.
                        menuList.add(amenu)
                        amenu.ahtml = aitem.getString("html")
                        amenu.intent = aitem.getString("activit")
                        amenu.refresh = aitem.getString("reload")
                        amenu.versi = aitem.getString("versi")
                        amenu.image = aitem.getString("gbr")
                        amenu.name = aitem.getString("nama")
                    }
                    // A fresh adapter is built on each call over the same menuList.
                    adapter = menuadapter(this@pagemenu1, menuList)
                    val view = findViewById<GridView>(R.id.gvMenu)
                    view.adapter = adapter
                }
            })
        }

        @JavascriptInterface
        fun jsVersi() : String{
            return "1.1"
        }

        @JavascriptInterface
        fun jsUserPass(iUsername: String, iPassword: String) {
            umum.iduser = iUsername
        }
    }
}
