package sydavex.safesupir

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.webkit.WebView
import java.io.File
import sydavex.safesupir.obj.pageintent
import sydavex.safesupir.obj.umum

/**
 * Base of every page: keeps the page's WebView and fills it with the page's HTML.
 */
open class basepage : Activity() {

    var mwebview : WebView? = null

    fun setwebview(iweb : WebView) {
        mwebview = iweb
    }

    // Registers the page in umum.listintent, then shows its HTML: the copy in tpage, else the
    // server's, which is kept in tpage for the next time.
    fun sethtml(ihtml : String, iversi : String, ibase : basepage) {
        val apageintent = pageintent()
        apageintent.mcontext = ibase
        apageintent.mwebview = mwebview
        apageintent.html = ihtml
        umum.listintent.add(apageintent)
        var ahtml = umum.masterdb!!.gethtml(ihtml)!!
        if (ahtml == "") {
            ahtml = umum.myrestpi.getfile(ihtml, umum.debugmode)
            umum.masterdb!!.inserthtml2(ihtml, ahtml, iversi)
        }
        mwebview!!.loadDataWithBaseURL(null, ahtml, "text/html", "UTF-8", null)
    }

    // The intent that opens the page activity iactivit with its html, reload and versi
    fun intentpage(iactivit : String, ihtml : String, ireload : String, iversi : String) : Intent =
            Intent(this, Class.forName(umum.namapackage + "." + iactivit))
                    .putExtra("html", ihtml).putExtra("reload", ireload).putExtra("versi", iversi)

    fun Alert(ikode : String, imsg : String, iket : String) {
        runOnUiThread {
            AlertDialog.Builder(this)
                    .setTitle(iket)
                    .setIcon(R.drawable.ic_logosupir)
                    .setMessage(imsg)
                    .setPositiveButton(android.R.string.ok, null)
                    .create().show()
        }
    }

    // Opens the camera app to take a photo into the file at ipath
    fun ambilFoto(ipath : String, idir : String) {
        val afile = File(ipath)
        afile.parentFile?.mkdirs()
        umum.mypath._path = ipath
        umum.mypath._uri = Uri.fromFile(afile)
        val aintent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        aintent.putExtra(MediaStore.EXTRA_OUTPUT, umum.mypath._uri)
        startActivity(aintent)
    }
}
