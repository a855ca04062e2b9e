/*
 * Declares three Retrofit GET endpoints, none taking parameters, for countries, all languages and
 * available languages. Each sends the same two static headers and returns the decoded list inside
 * an APIResult. LanguageManager decides how each request is authenticated.
 */
package pt.talvenor.bravon.core.kit.domain.manager.language

import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.Country
import pt.talvenor.bravon.core.kit.domain.entity.Language
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import retrofit2.http.GET
import retrofit2.http.Headers

interface LanguageAPIService {
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @GET("/country/list")
    fun getCountryList(): Observable<APIResult<ArrayList<Country>>>

    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @GET("/language/list")
    fun getLanguageList(): Observable<APIResult<ArrayList<Language>>>

    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    @GET("/language/list/available")
    fun getAvailableList(): Observable<APIResult<ArrayList<Language>>>
}
