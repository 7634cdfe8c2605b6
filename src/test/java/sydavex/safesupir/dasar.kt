/*
 * Gives each test a MockWebServer that answers every call the app makes, since the proxy
 * properties route plain HTTP for any host to it. The dispatcher keeps the latest request body in
 * terakhir and answers by path: file requests echo the file name, stored-procedure calls get
 * jawab's answer built from tabel and versi, and anything else is acknowledged. Before each test,
 * umum's shared lists and fields are reset. mulai, buka and halaman start pages the way the app
 * does, and js reaches a page's script bridge.
 */
package sydavex.safesupir

import android.app.Activity
import android.content.Intent
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sydavex.safesupir.obj.jsandro
import sydavex.safesupir.obj.umum

/**
 * What the tests share: the API server as a MockWebServer reached through the proxy settings,
 * the app's start and the pages' JSIAndroid objects.
 */
@RunWith(RobolectricTestRunner::class)
abstract class dasar {
    val server = MockWebServer()
    var versi = "1.1"
    val tabel = HashMap<String, String>()
    /**
     * Body of the most recent request, overwritten by each one.
     */
    var terakhir = ""
    // Menu rows as [IT].[ANDRO_READ] gives them: the main page and one other
    val menu = "[{\"urut\":1,\"idmenu\":\"M1\",\"menuheader\":\"Beranda\",\"html\":\"utama\",\"isreload\":\"false\"," +
            "\"gbr\":\"\",\"versi\":\"1\",\"activit\":\"pagemenu1\",\"kode\":\"utama\"},{\"urut\":2,\"idmenu\":\"M2\"," +
            "\"menuheader\":\"Tugas\",\"html\":\"tugas\",\"isreload\":\"true\",\"gbr\":\"\",\"versi\":\"2\",\"activit\":\"page1\",\"kode\":\"menu\"}]"

    @Before
    fun siapkan() {
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(irequest : RecordedRequest) : MockResponse {
                // Reading a clone leaves the recorded body buffer unread.
                terakhir = irequest.body.clone().readUtf8()
                val apath = irequest.requestLine.split(" ")[1]
                return MockResponse().setBody(when {
                    apath.endsWith("andro/getfile") -> "<p>" + JSONObject(terakhir).getString("namafile") + "</p>"
                    apath.endsWith("andro/ambil") -> jawab(JSONObject(terakhir).getString("sp"))
                    else -> apath.substringAfterLast("/") + " diterima"
                })
            }
        })
        server.start()
        // These are set after start, because the port is known only then.
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.port.toString())
        // umum's lists and fields outlive a single test, so they are cleared before each one.
        umum.listintent.clear()
        umum.listsqldb.clear()
        umum.listnamadb.clear()
        umum.menuutama = JSONObject()
        umum.dbtrans = ""
    }

    @After
    fun tutup() {
        server.shutdown()
    }

    // The server's answer for a stored procedure: the rows in tabel, GETVERSI's from versi
    fun jawab(isp : String) : String {
        // With versi at its default "1.1" the version check lets the app open login;
        // versiLainTidakMembukaHalaman sets "1.2" to make it fail.
        val arows = if (isp == "[dbo].[GETVERSI]") "[{\"AT1\":\"$versi\"}]" else tabel[isp]
        // A procedure with no rows in tabel gets status 404 and no data.
        if (arows == null) return "{\"meta\":{\"http_status\":404}}"
        return "{\"meta\":{\"http_status\":200},\"data\":{\"nilai\":{\"Table\":$arows}}}"
    }

    // Starts the app and gives the login page that MainActivity opens
    fun mulai() : page1 {
        // setup runs onCreate, where MainActivity starts login; Robolectric only records that
        // intent, and buka builds it.
        val amain = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return buka(shadowOf(amain).nextStartedActivity) as page1
    }

    @Suppress("UNCHECKED_CAST")
    fun buka(iintent : Intent) : basepage =
            Robolectric.buildActivity(Class.forName(iintent.component!!.className) as Class<Activity>, iintent).setup().get() as basepage

    /**
     * Opens a page directly, without going through MainActivity; isutama defaults to "0".
     */
    fun halaman(ikelas : Class<out basepage>, ihtml : String, iutama : String = "0") : basepage =
            buka(Intent(RuntimeEnvironment.getApplication(), ikelas).putExtra("html", ihtml)
                    .putExtra("reload", "false").putExtra("versi", "1").putExtra("isutama", iutama))

    /**
     * The object that the page added to its WebView under the name JSIAndroid.
     */
    fun js(ipage : basepage) : jsandro = shadowOf(ipage.mwebview).getJavascriptInterface("JSIAndroid") as jsandro
}
