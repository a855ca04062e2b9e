/*
 * Retrofit declarations for the trophy endpoints, both sent with the Games API header: creating a
 * trophy from a string map and listing the custom trophy types.
 */
package pt.talvenor.bravon.core.kit.domain.manager.trophy

import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.Trophy
import pt.talvenor.bravon.core.kit.domain.entity.TrophyCustom
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface TrophyAPIService {

    /**
     * Each populate value becomes its own populate query parameter. TrophyManager.create passes
     * "trophyCustom", giving /trophy?populate=trophyCustom.
     */
    @POST("/trophy")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun create(
        @Body trophy: HashMap<String, String?>,
        @Query("populate") vararg populate: String
    ): Observable<APIResult<Trophy>>

    @GET("/trophy/custom/list")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun trophyTypesList(): Observable<APIResult<ArrayList<TrophyCustom>>>
}
