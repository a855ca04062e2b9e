/*
 * Defines the contract SupportManager fulfils for support categories and questions. It has two
 * paged list fetches that return APIResult-wrapped lists, and five Completable actions that mark
 * items read or reset the category badge. deviceId is nullable throughout, and the implementation
 * forwards it only when no user token is present.
 */
package pt.talvenor.bravon.core.kit.domain.manager.support

import io.reactivex.Completable
import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.SupportCategory
import pt.talvenor.bravon.core.kit.domain.entity.SupportQuestion
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

interface SupportManagerProtocol {

    fun getCategoryList(deviceId: String?, index: Int, offset: Int, sort: String): Observable<APIResult<ArrayList<SupportCategory>>>
    fun markCategoryRead(categoryId: String, deviceId: String?): Completable
    fun resetCategoryBadge(deviceId: String?): Completable
    fun getQuestionList(categoryId: String, deviceId: String?, index: Int, offset: Int, sort: String): Observable<APIResult<ArrayList<SupportQuestion>>>
    fun markQuestionRead(questionId: String, deviceId: String?): Completable
    fun markQuestionLinkRead(questionId: String, link: String, deviceId: String?): Completable
    fun markQuestionAuthorRead(questionId: String, email: String, deviceId: String?): Completable

}
