/*
 * Drives each feature through the pages' JSIAndroid bridge, as a page script would, and checks the
 * effects the app leaves behind: the HTML shown, the requests the MockWebServer recorded, the rows
 * in the local databases, the intents started, and the dialogs, toasts and services used. Started
 * activities are only recorded, so tests open them with buka or halaman.
 */
package sydavex.safesupir

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Vibrator
import android.provider.MediaStore
import android.support.v4.widget.SwipeRefreshLayout
import android.widget.GridView
import android.widget.TextView
import java.io.File
import java.util.Locale
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import sydavex.safesupir.obj.itemsp
import sydavex.safesupir.obj.umum

/** One test for each thing that the app does, run as the page scripts run it. */
class ujikerja : dasar() {
    val app = RuntimeEnvironment.getApplication()

    /**
     * The HTML that sethtml last handed to the WebView.
     */
    fun tampil(ipage : basepage) : String = shadowOf(ipage.mwebview).lastLoadDataWithBaseURL.data

    @Test
    fun mulaiMembukaLoginDanMenyimpanHalaman() {
        val alogin = mulai()
        assertEquals("1", alogin.intent.getStringExtra("isutama"))
        assertEquals("<p>login.html</p>", tampil(alogin))
        assertEquals("<p>login.html</p>", tampil(halaman(page1::class.java, "login")))
        // Two requests: GETVERSI, then the first fetch of login; the second login page reads tpage
        // and asks nothing.
        assertEquals(2, server.requestCount)
    }

    @Test
    fun loginMembukaHalamanUtama() {
        tabel["[IT].[ANDRO_READ]"] = menu
        val alogin = mulai()
        // The session id travels in the request body, and the menu rows land in tmenu with their
        // menuheader as nama, ordered by urut.
        js(alogin).panggilmenu("SID9")
        assertEquals("SID9", JSONObject(terakhir).getString("sid"))
        assertEquals("[{\"nama\":\"Beranda\"},{\"nama\":\"Tugas\"}]", js(alogin).readlocalmaster("select nama from tmenu order by urut"))
        // Finishes login; MainActivity then starts the page in menuutama, here the row with kode
        // utama, so pagemenu1 with html utama and isutama 1.
        js(alogin).panggilutamadarilogin()
        assertTrue(alogin.isFinishing)
        val aintent = shadowOf(umum.mainact).nextStartedActivity
        assertEquals(pagemenu1::class.java.name, aintent.component!!.className)
        assertEquals("utama", aintent.getStringExtra("html"))
        assertEquals("1", aintent.getStringExtra("isutama"))
    }

    @Test
    fun gridMenuMembukaHalamanItem() {
        mulai()
        val autama = halaman(pagemenu1::class.java, "utama")
        (js(autama) as pagemenu1.WebAppInterface).loadmenu("[{\"html\":\"tugas\",\"activit\":\"page1\",\"reload\":\"true\",\"versi\":\"2\",\"gbr\":\"ic_logosupir\",\"nama\":\"Tugas\"}," +
                "{\"html\":\"log\",\"activit\":\"page1\",\"reload\":\"false\",\"versi\":\"3\",\"gbr\":\"\",\"nama\":\"Log\"}]")
        val agrid = autama.findViewById<GridView>(R.id.gvMenu)
        assertEquals(2, agrid.adapter.count)
        val asel = agrid.adapter.getView(1, null, agrid) as TextView
        assertEquals("Log", asel.text.toString())
        // The second item's gbr is empty, so it gets the logo, and the top drawable (index 1) is
        // set.
        assertNotNull(asel.compoundDrawables[1])
        asel.performClick()
        val aintent = shadowOf(autama).nextStartedActivity
        assertEquals(page1::class.java.name, aintent.component!!.className)
        // The click carries the item's own html, reload and versi: "log", "false", "3".
        assertEquals(listOf("log", "false", "3"), listOf("html", "reload", "versi").map { aintent.getStringExtra(it) })
    }

    @Test
    fun bukaHalamanDanKembali() {
        val alogin = mulai()
        js(alogin).panggilpage("{\"activit\":\"page1\",\"html\":\"tugas\",\"reload\":\"true\",\"versi\":\"2\"}")
        val atugas = buka(shadowOf(alogin).nextStartedActivity)
        assertEquals("<p>tugas.html</p>", tampil(atugas))
        // Each opened page registers itself, so login and tugas are both listed.
        assertEquals(2, umum.listintent.size)
        // jsback finishes tugas and drops its entry, leaving only login's.
        js(atugas).jsback()
        assertTrue(atugas.isFinishing)
        assertEquals(alogin, umum.listintent.single().mcontext)
    }

    @Test
    fun tarikUntukMuatUlang() {
        val alogin = mulai()
        val aswipe = alogin.findViewById<SwipeRefreshLayout>(R.id.swlayout)
        // The listener field is private and no pull gesture is played, so it is reached by
        // reflection and called directly.
        val alistener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (alistener.get(aswipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertTrue(aswipe.isRefreshing)
        // A refresh must reload the WebView once and leave the spinner showing.
        assertEquals(1, shadowOf(alogin.mwebview).reloadInvocations)
    }

    @Test
    fun panggilanServer() {
        tabel["[IT].[ANDRO_READ]"] = menu
        val ajs = js(mulai())
        // The server's reply comes back unchanged.
        assertEquals(jawab("[IT].[ANDRO_READ]"), ajs.readserver("{\"sp\":\"[IT].[ANDRO_READ]\"}"))
        // A page script can hand the bridge only text, so it sends the call as JSON
        assertEquals(jawab("[IT].[ANDRO_READ]"), ajs.panggildb("{\"sp\":\"[IT].[ANDRO_READ]\",\"othval\":\"MENUSUPIR\"}"))
        assertEquals("MENUSUPIR", JSONObject(terakhir).getString("othval"))
        // A call to ANDRO_READ through panggildb also stores the menu, making the utama row
        // menuutama.
        assertEquals("utama", umum.menuutama.getString("html"))
        ajs.readlocalmaster("delete from tmenu")
        val aitem = itemsp()
        aitem.setSp("[IT].[ANDRO_READ]")
        // After tmenu is emptied, umum.panggildb with the same procedure must fill it again with
        // the two rows.
        assertEquals(jawab("[IT].[ANDRO_READ]"), umum.panggildb(aitem))
        assertEquals("[{\"n\":\"2\"}]", ajs.readlocalmaster("select count(*) n from tmenu"))
    }

    @Test
    fun dataLokalMasterDanTransaksi() {
        val ajs = js(mulai())
        // sethtml saved login in tpage with the versi "1" from its intent.
        assertEquals("[{\"kode\":\"login\",\"versi\":\"1\"}]", ajs.readlocalmaster("select kode, versi from tpage"))
        ajs.addsqltable("create table tmuat (id int, ket text)")
        ajs.addsqltable("insert into tmuat values (1, 'beras')")
        ajs.addnamatable("tmuat")
        // Naming the database makes the queued create and insert apply there, so the first read
        // finds one row.
        ajs.setnamadb("TRANSUJI")
        assertEquals("[{\"id\":\"1\",\"ket\":\"beras\"}]", ajs.readlocaltrans("select * from tmuat"))
        ajs.addsqltable("insert into tmuat values (2, 'gula')")
        ajs.setnamadb("TRANSUJI2")
        // After the second insert and the switch to TRANSUJI2, the read must count both rows.
        assertEquals("[{\"n\":\"2\"}]", ajs.readlocaltrans("select count(*) n from tmuat"))
        umum.masterdb!!.selectdatanative("select kode from tpage")!!.use { assertTrue(it.moveToFirst() && it.getString(0) == "login") }
        // A query on a missing table yields null, not a cursor.
        assertNull(umum.masterdb!!.selectdatanative("select kode from tidakada"))
    }

    /**
     * Stands in for Geocoder with one address built from the coordinates, so the test can see they
     * arrive unchanged.
     */
    @Implements(Geocoder::class)
    class geocoderuji {
        @Implementation
        fun getFromLocation(ilat : Double, ilon : Double, imax : Int) : List<Address> {
            val aalamat = Address(Locale.getDefault())
            aalamat.setAddressLine(0, "Jalan di $ilat,$ilon")
            return listOf(aalamat)
        }
    }

    @Test
    @Config(shadows = [geocoderuji::class])
    fun lokasiDanAlamat() {
        val ajs = js(mulai())
        val alokasi = Location(LocationManager.GPS_PROVIDER)
        alokasi.latitude = -6.2
        alokasi.longitude = 106.8
        // cgps reads the last known place when it is built, so the GPS fix must be set before
        // getgps; GPS is tried before the network.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, alokasi)
        // Coordinates come back as strings in a JSON object.
        assertEquals("{\"lat\":\"-6.2\",\"lon\":\"106.8\"}", ajs.getgps())
        assertEquals("Jalan di -6.2,106.8", ajs.getalamatgps())
    }

    @Test
    fun getarDanPesan() {
        val ajs = js(mulai())
        ajs.jsGetar()
        // One jsGetar vibrates for 100 ms.
        assertEquals(100L, shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).milliseconds)
        ajs.showmsg("k1", "Muatan diterima", "Info")
        val adialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        // showmsg's third argument becomes the dialog title and its second the message.
        assertEquals("Info", adialog.title.toString())
        assertEquals("Muatan diterima", adialog.message.toString())
    }

    @Test
    fun fotoDiambilDanDikirim() {
        val alogin = mulai()
        // The folder foto does not exist yet; ambilFoto creates it before the camera writes.
        val afoto = File(app.cacheDir, "foto/muat1.jpg")
        js(alogin).jsKamera(afoto.path, "safesupir")
        val aintent = shadowOf(alogin).nextStartedActivity
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, aintent.action)
        // The camera is asked to write to the file URI of the given path.
        assertEquals(Uri.fromFile(afoto), aintent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT))
        // No camera runs here, so the test writes the photo itself.
        afoto.writeText("isi foto")
        js(alogin).jsSendFoto(afoto.path)
        // The photo goes up as multipart field hidden_data, named after its file.
        assertTrue(terakhir.contains("name=\"hidden_data\"; filename=\"muat1.jpg\"") && terakhir.contains("isi foto"))
        // The server's reply to PostUserImage is shown as a toast.
        assertEquals("PostUserImage diterima", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun kirimLogMengunggahDatabase() {
        val ajs = js(mulai()) as page1.WebAppInterface
        ajs.jsUserPass("42", "rahasia")
        // Places the SMU6 database file in the databases folder under ANDROID_DATA, where kirimlog
        // must find it.
        app.getDatabasePath("SMU6").copyTo(File(System.getenv("ANDROID_DATA"), "data/sydavex.safesupir/databases/SMU6"), true)
        ajs.kirimlog()
        // The upload is named from the user id given to jsUserPass: 42 gives master42.sqlite.
        assertTrue(terakhir.contains("filename=\"master42.sqlite\""))
        // The dialog shows the server's reply followed by " --- ".
        assertEquals("PostFile diterima --- ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }

    @Test
    fun keluarKeLogin() {
        val alogin = mulai()
        val atugas = halaman(page1::class.java, "tugas")
        js(atugas).panggillogin()
        // panggillogin finishes every registered page, not just the one it is called from.
        assertTrue(alogin.isFinishing && atugas.isFinishing)
        assertTrue(umum.listintent.isEmpty())
        // With the list empty, MainActivity opens login again.
        assertEquals("login", shadowOf(umum.mainact).nextStartedActivity.getStringExtra("html"))
    }

    @Test
    fun versiDanPengguna() {
        mulai()
        val ajs = js(halaman(pagemenu1::class.java, "utama")) as pagemenu1.WebAppInterface
        // jsVersi must give the version that GETVERSI returned, versi's "1.1".
        assertEquals("1.1", ajs.jsVersi())
        ajs.jsUserPass("7", "rahasia")
        // jsUserPass stores the user id in umum.iduser.
        assertEquals("7", umum.iduser)
    }
}
