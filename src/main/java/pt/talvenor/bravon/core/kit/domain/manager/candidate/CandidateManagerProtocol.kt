/*
 * Declares the candidate operations CandidateManager implements. list takes the filters of
 * CandidateAPIService.list without index and offset, and update and create each return an
 * APIResult wrapping a Candidate.
 */
package pt.talvenor.bravon.core.kit.domain.manager.candidate

import io.reactivex.Observable

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.Candidate
import pt.talvenor.bravon.core.kit.domain.service.httpService.APIResult

interface CandidateManagerProtocol {
    fun list(
        game: String?,
        referencedBy: String?,
        populate: String?,
        sort: String?
    ): Observable<APIResult<ArrayList<Candidate>>>

    fun update(candidate: Candidate): Observable<APIResult<Candidate>>

    fun create(candidate: Candidate): Observable<APIResult<Candidate>>
}
