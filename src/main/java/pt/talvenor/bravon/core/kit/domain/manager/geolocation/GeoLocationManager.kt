/*
 * Gives the app the device's last known position and turns coordinates into an address and a
 * country code. Creating the single instance builds and connects a Play Services client that uses
 * the caller's callbacks. getLocation reads from that client, getAddressLocalization fetches an
 * AddressContainer over HTTP, and getCountryCode picks the country out of that reply. The client
 * lives in the companion, so it is shared. getInstance reconnects it when it is neither connected
 * nor connecting, and disconnect releases it.
 */
package pt.talvenor.bravon.core.kit.domain.manager.geolocation

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.app.ActivityCompat
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import io.reactivex.Observable
import java.util.Locale
import pt.talvenor.bravon.core.kit.domain.entity.GeoLocation
import pt.talvenor.bravon.core.kit.domain.entity.google.AddressContainer
import pt.talvenor.bravon.core.kit.domain.service.httpService.BaseApiManager

// Geolocation uses its own base url (Google Maps API)
class GeoLocationManager private constructor(context: Context, connectionCallbacks: GoogleApiClient.ConnectionCallbacks, connectionFailedListener: GoogleApiClient.OnConnectionFailedListener, private val baseApiManager : BaseApiManager<GeoLocationAPIService>) {

    init {
        init(context, connectionCallbacks, connectionFailedListener)
    }

    private fun init(context: Context, connectionCallbacks: GoogleApiClient.ConnectionCallbacks, connectionFailedListener: GoogleApiClient.OnConnectionFailedListener) {
        // Stores the client in the companion field, which getLocation, disconnect and getInstance
        // all read.
        mGoogleApiClient =
            GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionFailedListener)
                .build()
        // connect is asynchronous, so the supplied callbacks report when the client has connected
        // or failed.
        mGoogleApiClient!!.connect()
    }

    fun disconnect() {
        mGoogleApiClient!!.disconnect()
    }

    fun getLocation(context: Context): GeoLocation? {
        var location: GeoLocation? = null
        val mLocationRequest = LocationRequest.create()
        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        mLocationRequest.interval = 1000
        // Only coarse-location permission is checked. Without it the result is null, the same as
        // when no last location is known.
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null
        }
        // Returns the fused provider's cached fix, which is null when the device has none yet. No
        // new fix is requested.
        val l = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient)
        if (l != null) {
            location = GeoLocation(l.latitude, l.longitude)
        }
        return location
    }

    fun getCountryCode(addressContainer: AddressContainer): String? {
        // Any status other than OK, compared ignoring case, yields null. Otherwise the first
        // address component with a country type and a non-null short name wins: types [country,
        // political] with short_name PT returns PT.
        if ("OK".equals(addressContainer.status!!, true)) {
            for (result in addressContainer.results!!) {
                val addressComponents = result.address_components
                if (addressComponents != null) {
                    for (addressComponent in addressComponents) {
                        val countries = addressComponent.types!!.filter { it.equals("country", true) && addressComponent.short_name != null }
                        if (!countries.isEmpty()) {
                            return addressComponent.short_name
                        }
                    }
                }
            }
        }
        return null
    }

    fun getAddressLocalization(lat: Double, lng: Double, language: String = "en"): Observable<AddressContainer> {

        // Locale.US keeps the decimal point as a period on any device locale. %f prints six
        // decimals, so 38.7 and -9.1 become 38.700000,-9.100000.
        val latLng = String.format(Locale.US, "%1\$f,%2\$f", lat, lng)
        Log.e("TEST", "getAddressLocalization(): latLng = [$latLng], language: [$language]")
        // Uses request rather than oAuth and returns the Observable without
        // OAuthMiddlewareObservable.
        return baseApiManager.request(GeoLocationAPIService::class.java).getAddressLocalization(latLng, true, language)
    }

    companion object {

        @Volatile private var INSTANCE : GeoLocationManager? = null

        /**
         * Shared by every instance. Because it is read with !!, disconnect and getInstance's
         * reconnect branch require that an instance has already been created.
         */
        private var mGoogleApiClient : GoogleApiClient? = null

        /**
         * Re-checks under the lock so that only the first caller's context and callbacks are used.
         * The BaseApiManager gets its own base URL instead of the default one.
         */
        @Synchronized private fun createInstance(context: Context, connectionCallbacks: GoogleApiClient.ConnectionCallbacks, connectionFailedListener: GoogleApiClient.OnConnectionFailedListener) {
            if (INSTANCE == null) {
                INSTANCE = GeoLocationManager(context, connectionCallbacks, connectionFailedListener, BaseApiManager(context, "https://maps.googleapis.com"))
            }
        }

        fun getInstance(context: Context, connectionCallbacks: GoogleApiClient.ConnectionCallbacks, connectionFailedListener: GoogleApiClient.OnConnectionFailedListener): GeoLocationManager {
            if (INSTANCE == null) {
                createInstance(context, connectionCallbacks, connectionFailedListener)
            } else if (!mGoogleApiClient!!.isConnected && !mGoogleApiClient!!.isConnecting) {
                mGoogleApiClient!!.connect()
            }
            return INSTANCE!!
        }
    }
}
