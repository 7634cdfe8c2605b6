package sydavex.safesupir

import android.os.Bundle
import android.os.StrictMode
import sydavex.safesupir.obj.transmaster
import sydavex.safesupir.obj.umum

/**
 * The app's start: opens the master database, checks the version and opens the login page.
 */
class MainActivity : basepage() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        umum.mainact = this
        umum.masterdb = transmaster(this).open()
        // restpi's calls are synchronous and the pages make them on the UI thread
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())
        if (umum.cekversidb()) {
            panggilact()
        } else {
            Alert("versi", "Versi aplikasi ini sudah tidak berlaku, silakan perbarui aplikasi.", "SAFE supir")
        }
    }

    fun panggilact() {
        bukapage("page1", "login", "false", "1")
    }

    fun panggilutama() {
        val amenu = umum.menuutama
        bukapage(amenu.getString("activit"), amenu.getString("html"), amenu.getString("isreload"), amenu.getString("versi"))
    }

    private fun bukapage(iactivit : String, ihtml : String, ireload : String, iversi : String) {
        startActivity(intentpage(iactivit, ihtml, ireload, iversi).putExtra("isutama", "1"))
    }
}
