/*
 * Mutable holder pairing a basepage, a WebView and an HTML string.
 */
package sydavex.safesupir.obj

import android.webkit.WebView

import sydavex.safesupir.basepage

class pageintent {
    var mcontext : basepage? = null
    var mwebview : WebView? = null
    var html : String = ""
}
