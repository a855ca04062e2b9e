/*
 * Declares the Retrofit call that lists an organization's hard skills. It sends fixed version and
 * API headers and emits the wrapped list through an RxJava Observable.
 */
package pt.talvenor.bravon.core.kit.domain.manager.hardskills

import io.reactivex.Observable
import java.util.ArrayList
import pt.talvenor.bravon.core.kit.domain.entity.HardSkills
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path

interface HardskillsAPIService {

    @GET("/organization/{id}/hard-skill/list")
    @Headers(value = ["Accept-Version: 1.0.0", "X-Gamification-API: Organization"])
    fun getHardSkills(@Path(value = "id") organization: String): Observable<APIResult<ArrayList<HardSkills>>>
}
