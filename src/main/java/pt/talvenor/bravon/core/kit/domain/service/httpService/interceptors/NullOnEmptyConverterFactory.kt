/*
 * Wraps the next Retrofit response converter so that a body whose declared content length is 0
 * becomes null instead of reaching the delegate. Other lengths, including -1 for unknown, go to
 * the delegate.
 */
package pt.talvenor.bravon.core.kit.domain.service.httpService.interceptors

import java.lang.reflect.Type

import okhttp3.ResponseBody

import retrofit2.Converter
import retrofit2.Retrofit

class NullOnEmptyConverterFactory : Converter.Factory() {
    public override fun responseBodyConverter(type: Type?, annotations: Array<Annotation>?, retrofit: Retrofit?): Converter<ResponseBody, *>? {
        val delegate = retrofit!!.nextResponseBodyConverter<Any>(this, type!!, annotations!!)
        return Converter<ResponseBody, Any> { body ->
            if (body.contentLength() == 0L) {
                null
            } else delegate.convert(body)
        }
    }
}
