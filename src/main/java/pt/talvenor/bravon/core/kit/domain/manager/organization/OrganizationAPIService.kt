/*
 * Retrofit description of one organization endpoint, which lists the hard skills of an
 * organization.
 */
package pt.talvenor.bravon.core.kit.domain.manager.organization

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.HardSkills
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path

interface OrganizationAPIService {

    /**
     * organizationId fills the path segment. Retrofit rejects a null path value when the call is
     * made.
     */
    @GET("/organization/{organizationId}/hard-skill/list")
    @Headers(
        "Accept-Version: 1.0.0",
        "X-Gamification-API: Organization"
    )
    fun getHardSkillList(
        @Path("organizationId") organizationId: String?
    ): Observable<APIResult<ArrayList<HardSkills>>>
}
