package pt.talvenor.bravon.core.kit.domain.manager.geolocation

import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.google.AddressContainer
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Reverse geocoding on the Google Maps host that GeoLocationManager's BaseApiManager points at.
 */
interface GeoLocationAPIService {

    @GET("/maps/api/geocode/json")
    fun getAddressLocalization(@Query("latlng") latLng: String, @Query("sensor") sensor: Boolean, @Query("language") language: String): Observable<AddressContainer>
}
