/*
 * Declares the paged game-results query that UserGameResultsManager implements; index, offset and
 * sort are required, while userId may be null.
 */
package pt.talvenor.bravon.core.kit.domain.manager.userGameResults

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.UserGameResults
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

interface UserGameResultsManagerProtocol {
	fun list(
		userId: String?,
		index: Int,
		offset: Int,
		sort: String
	): Observable<APIResult<ArrayList<UserGameResults>>>
}
