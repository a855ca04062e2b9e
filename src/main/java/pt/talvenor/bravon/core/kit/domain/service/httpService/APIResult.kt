package pt.talvenor.bravon.core.kit.domain.service.httpService

/**
 * Envelope of every API answer: the payload in data, the list size in total, the server time in
 * time and, on failure, the AppError key in error.
 */
class APIResult<T> {
    var data: T? = null
    var total: Int = 0
    var time: Long = 0
    var error: String? = null
}
