/*
 * Receives an API call's result: data with total and server time, or an AppError.
 */
package pt.talvenor.bravon.core.kit.domain.service.httpService

import pt.talvenor.bravon.core.kit.helpers.AppError

interface APIResultCallback<in T> {
    fun onResponse(responseCode: Int, data: T, total: Int, timeServer: Long)
    fun onError(responseCode: Int, error: AppError)
}
