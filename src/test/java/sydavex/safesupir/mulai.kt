package sydavex.safesupir

import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The app's start under Robolectric, which hosts it here (not a test: mvn test leaves it out).
 * Starts MainActivity against the server replacement, stubs/server.py, on port -Dstubport (8089),
 * then each activity that it starts, and prints what each shows.
 */
@RunWith(RobolectricTestRunner::class)
class mulai {
    @Test
    fun mulai() {
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", System.getProperty("stubport", "8089"))
        var aactivity : Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        while (true) {
            println("== " + aactivity.javaClass.name + " " + aactivity.intent.extras)
            (aactivity as basepage).mwebview?.let { println(shadowOf(it).lastLoadDataWithBaseURL.data.take(600)) }
            ShadowAlertDialog.getLatestAlertDialog()?.let { println("dialog: " + shadowOf(it).message) }
            val aintent = shadowOf(aactivity).nextStartedActivity ?: break
            @Suppress("UNCHECKED_CAST")
            aactivity = Robolectric.buildActivity(Class.forName(aintent.component!!.className) as Class<Activity>, aintent).setup().get()
        }
    }
}
