package sydavex.safesupir.obj

import android.content.Context
import android.location.Location
import android.location.LocationManager

/**
 * The device's last known place, from GPS or else the network; 0.0 when it knows none.
 */
class cgps(icontext : Context) {
    private var mLokasi : Location? = null

    init {
        val alm = icontext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        mLokasi = alm.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?: alm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
    }

    fun getLatitude() : Double = mLokasi?.latitude ?: 0.0

    fun getLongitude() : Double = mLokasi?.longitude ?: 0.0
}
