/*
 * Checks the edge cases: a failed menu reply, a stale version, back presses, and an empty menu.
 */
package sydavex.safesupir

import android.content.DialogInterface
import android.os.Looper
import android.widget.GridView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import sydavex.safesupir.obj.umum

/** The rules and error paths that the app's work rests on. */
class ujiaturan : dasar() {

    @Test
    fun menuTetapBilaStatusBukan200() {
        tabel["[IT].[ANDRO_READ]"] = menu
        val ajs = js(mulai())
        umum.insertmenu(jawab("[IT].[ANDRO_READ]"))
        // The 500 reply must leave the two stored rows and menuutama as they were.
        umum.insertmenu("{\"meta\":{\"http_status\":500},\"data\":{}}")
        assertEquals("[{\"n\":\"2\"}]", ajs.readlocalmaster("select count(*) n from tmenu"))
        assertEquals("utama", umum.menuutama.getString("html"))
    }

    @Test
    fun versiLainTidakMembukaHalaman() {
        // GETVERSI now answers 1.2 against the app's 1.1, so no page opens and only the dialog
        // shows.
        versi = "1.2"
        val amain = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNull(shadowOf(amain).nextStartedActivity)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun tombolKembali() {
        val alogin = mulai()
        val atugas = halaman(page1::class.java, "tugas")
        atugas.onBackPressed()
        assertTrue(atugas.isFinishing)
        assertEquals(alogin, umum.listintent.single().mcontext)
        // Back on login does not finish it; it shows a dialog, and OK finishes login and
        // MainActivity.
        alogin.onBackPressed()
        assertFalse(alogin.isFinishing)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(alogin.isFinishing && umum.mainact.isFinishing)
    }

    @Test
    fun menuKosong() {
        mulai()
        val autama = halaman(pagemenu1::class.java, "utama")
        (js(autama) as pagemenu1.WebAppInterface).loadmenu("[]")
        // An empty array must give a grid with no cells.
        assertEquals(0, autama.findViewById<GridView>(R.id.gvMenu).adapter.count)
    }
}
