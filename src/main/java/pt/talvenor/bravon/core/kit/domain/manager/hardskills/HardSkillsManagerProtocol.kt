/*
 * Contract for loading an organization's hard skills, which HardSkillsManager implements for
 * callers.
 */
package pt.talvenor.bravon.core.kit.domain.manager.hardskills

import io.reactivex.Observable
import java.util.ArrayList
import pt.talvenor.bravon.core.kit.domain.entity.HardSkills
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

interface HardSkillsManagerProtocol {
    fun getHardSkills(organization: String): Observable<APIResult<ArrayList<HardSkills>>>
}
