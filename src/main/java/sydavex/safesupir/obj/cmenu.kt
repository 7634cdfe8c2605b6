/*
 * Plain holder for one menu cell's fields, all empty by default.
 */
package sydavex.safesupir.obj

class cmenu {
    var ahtml : String = ""
    var intent : String = ""
    var refresh : String = ""
    var versi : String = ""
    var image : String = ""
    var name : String = ""
}
