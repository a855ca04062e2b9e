/*
 * Retrofit endpoints for address lookups: a free-text search sent as the query parameter, and a
 * single place fetched by an id placed in the path. Both send the same fixed headers.
 */
package pt.talvenor.bravon.core.kit.domain.manager.place

import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.Place
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query

interface PlaceAPIService {

    @GET("/address/autocomplete")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun getAddressForAutocomplete(@Query("query") query: String): Observable<APIResult<ArrayList<Place>>>

    @GET("/address/{id}")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun getPlace(@Path("id") id: String): Observable<APIResult<Place>>
}
