/*
 * Declares the Retrofit endpoint that returns the whole currency list, with no parameters, as an
 * Observable of APIResult. CurrencyManager calls it and adds OAuth handling.
 */
package pt.talvenor.bravon.core.kit.domain.manager.currency

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.CurrencyInfo
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

import retrofit2.http.GET
import retrofit2.http.Headers

interface CurrencyAPIService {

    @GET("/currency/list")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun getList(): Observable<APIResult<ArrayList<CurrencyInfo>>>
}
