/*
 * Retrofit description of the endpoint that posts a Report with the shared headers.
 */
package pt.talvenor.bravon.core.kit.domain.manager.report

import io.reactivex.Completable

import pt.talvenor.bravon.core.kit.domain.entity.Report

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface ReportAPIService {

    @POST("/report")
    @Headers("Accept-Version: 1.0.0", "X-Gamification-API: Games")
    fun create(@Body report: Report): Completable
}
