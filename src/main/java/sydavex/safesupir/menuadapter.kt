/*
 * Backs the menu grid straight from mMenus, so count, item and id follow the list's current
 * contents, and the id is just the position. getView builds a new TextView on each call, with the
 * item's picture above its name and a click that opens the item's page.
 */
package sydavex.safesupir

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import java.util.ArrayList
import sydavex.safesupir.obj.cmenu

/**
 * The menu grid's adapter: each cell shows the item's name under its picture and opens its page.
 */
class menuadapter(var mContext : basepage, var mMenus : ArrayList<cmenu>) : BaseAdapter() {

    override fun getCount() : Int = mMenus.size

    override fun getItem(iposisi : Int) : Any = mMenus[iposisi]

    override fun getItemId(iposisi : Int) : Long = iposisi.toLong()

    override fun getView(iposisi : Int, iview : View?, iparent : ViewGroup?) : View {
        val amenu = mMenus[iposisi]
        // getIdentifier gives 0 when no drawable has that name, an empty image included, so such
        // items show the logo.
        var agambar = mContext.resources.getIdentifier(amenu.image, "drawable", mContext.packageName)
        if (agambar == 0) agambar = R.drawable.ic_logosupir
        val aview = TextView(mContext)
        aview.text = amenu.name
        aview.gravity = Gravity.CENTER
        aview.setCompoundDrawablesWithIntrinsicBounds(0, agambar, 0, 0)
        aview.setOnClickListener {
            mContext.startActivity(mContext.intentpage(amenu.intent, amenu.ahtml, amenu.refresh, amenu.versi))
        }
        return aview
    }
}
