/*
 * Wraps an AppError in an unchecked exception so it can be thrown, then unwrapped unchanged by
 * AppError.fromThrowable.
 */
package pt.talvenor.bravon.core.kit.helpers

class AppErrorException(@Transient private val response: AppError) : RuntimeException() {

    val code: Int = response.code
    val error: String = response.key

    fun code(): Int {
        return code
    }

    fun message(): String {
        return error
    }

    fun response(): AppError {
        return response
    }
}
