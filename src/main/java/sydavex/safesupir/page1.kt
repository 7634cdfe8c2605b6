/*
 * Hosts a WebView page with pull-to-refresh, set up from intent extras. onCreate reads the html,
 * reload, versi and isutama extras, enables JavaScript, registers WebAppInterface under the name
 * JSIAndroid and passes the view and HTML to basepage through setwebview and sethtml. A swipe
 * calls loadweb, which reloads the page and drives the refresh spinner from load progress. On
 * back, an isutama of 1 asks for confirmation before calling umum.keluar; any other value pops the
 * last entry of umum.listintent and finishes.
 */
package sydavex.safesupir

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import kotlinx.android.synthetic.main.page1refresh.*
import sydavex.safesupir.obj.jsandro
import sydavex.safesupir.obj.umum

class page1 : basepage() {

    var isreload : Boolean = false
    var isutama = 0
    var versi : String = ""

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.page1refresh)
        var ahtml: String = ""

        if (intent.hasExtra("html")){ ahtml = intent.getStringExtra("html") }
        // Only a value equal to "true", ignoring case, sets the flag, so "True" gives true and
        // "yes" gives false; without the extra it stays false.
        if (intent.hasExtra("reload")){ isreload = (intent.getStringExtra("reload")).toLowerCase() == "true" }
        if (intent.hasExtra("versi")){ versi = intent.getStringExtra("versi") }
        // The extra arrives as a string, and toInt throws NumberFormatException if it is not a
        // whole number.
        if (intent.hasExtra("isutama")){ isutama = intent.getStringExtra("isutama").toInt() }

        webview.settings.javaScriptEnabled = true
        var JSAndroidBindingClass : WebAppInterface = WebAppInterface()
        // Page scripts call this object's @JavascriptInterface methods through the global name
        // JSIAndroid.
        webview.addJavascriptInterface(JSAndroidBindingClass, "JSIAndroid")
        JSAndroidBindingClass.setContext(this)
        JSAndroidBindingClass.setwebactivity(webview)
        setwebview(webview)
        // Uses a hardware layer on KitKat and later and a software layer before it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webview.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        } else {
            webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
        sethtml(ahtml,versi,this)
        swlayout.setOnRefreshListener {
            loadweb()
        }

    }

    fun loadweb(){
        swlayout.setRefreshing(true)
        webview.reload()
        // keep the refresh indicator shown until the page has fully loaded
        webview!!.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The view's own progress is tested here, not newProgress; a value of 70 keeps the
                // spinner on and 100 turns it off.
                if (webview.progress == 100) {

                    swlayout.setRefreshing(false)
                }
                else
                {
                    swlayout.setRefreshing(true)
                }
            }
        }
    }

    override fun onBackPressed() {
        if (isutama == 1) {
            AlertDialog.Builder(this)
                    .setTitle("SAFE supir")
                    .setIcon(R.drawable.ic_logosupir)
                    .setMessage("Apakah Anda Ingin Keluar?")
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, DialogInterface.OnClickListener { _, _ ->

                            umum.keluar(this)}).create().show()

        }
        else
        {
            // The list must not be empty here, because removeAt(size - 1) throws
            // IndexOutOfBoundsException on an empty list.
            umum.listintent.removeAt((umum.listintent.size - 1))
            finish()
        }

    }


    inner class WebAppInterface() : jsandro() {

        fun WebAppInterface() {
            this.setContext(this@page1)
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
