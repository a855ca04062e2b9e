/*
 * Defines the journey operations that callers depend on and JourneyManager implements: paged and
 * single journey reads, marking a step done, listing and updating task validations, and recording
 * a purchase. In the list calls, index and offset may be null, and a null value is left out of the
 * request.
 */
package pt.talvenor.bravon.core.kit.domain.manager.journey

import io.reactivex.Completable
import io.reactivex.Observable
import pt.talvenor.bravon.core.kit.domain.entity.Journey
import pt.talvenor.bravon.core.kit.domain.entity.JourneyPurchase
import pt.talvenor.bravon.core.kit.domain.entity.JourneyTaskValidation
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

interface JourneyManagerProtocol {
    fun getList(index: Int?, offset: Int?, sort: String): Observable<APIResult<ArrayList<Journey>>>
    fun getMe(): Observable<APIResult<Journey>>
    fun getOne(journeyId: String): Observable<APIResult<Journey>>
    /**
     * Completes with no value on success.
     */
    fun markAsDone(stepId: String): Completable
    fun getTaskValidationList(index: Int?, offset: Int?, sort: String): Observable<APIResult<ArrayList<JourneyTaskValidation>>>
    fun setTaskValidation(taskId: String, status: String): Observable<APIResult<JourneyTaskValidation>>
    fun setJourneyPaid(journeyPurchase: JourneyPurchase): Observable<APIResult<JourneyPurchase>>
}
