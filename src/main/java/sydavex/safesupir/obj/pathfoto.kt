/*
 * Mutable holder for a path string, an optional Uri and File.
 */
package sydavex.safesupir.obj

import android.net.Uri

import java.io.File

class pathfoto {
    var _path : String = ""
    var _uri: Uri? = null
    var _pdfpath : File? = null
}
