package sydavex.safesupir.obj

/**
 * A call of a stored procedure on the API server; Gson writes its fields as the request JSON.
 */
class itemsp {
    private var sid : String? = null
    private var serverdb : String? = null
    private var sp : String? = null
    private var mvitem : String? = null
    private var action : String? = null
    private var othval : String? = null
    private var key : String? = null

    fun setSid(isid : String) { sid = isid }
    fun setServerdb(iserverdb : String) { serverdb = iserverdb }
    fun setSp(isp : String) { sp = isp }
    fun setMvitem(imvitem : String) { mvitem = imvitem }
    fun setAction(iaction : String) { action = iaction }
    fun setOthval(iothval : String) { othval = iothval }
    fun setKey(ikey : String) { key = ikey }
}
