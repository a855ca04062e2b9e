package pt.talvenor.bravon.core.kit.domain.service.httpService

import android.content.Context
import android.text.TextUtils

import com.google.gson.GsonBuilder

import java.util.concurrent.TimeUnit

import okhttp3.Credentials
import okhttp3.OkHttpClient

import pt.talvenor.bravon.core.kit.BravonCoreKit
import pt.talvenor.bravon.core.kit.domain.entity.Country
import pt.talvenor.bravon.core.kit.domain.entity.GeoLocation
import pt.talvenor.bravon.core.kit.domain.entity.ImageServer
import pt.talvenor.bravon.core.kit.domain.entity.Language
import pt.talvenor.bravon.core.kit.domain.entity.UserMood
import pt.talvenor.bravon.core.kit.domain.service.httpService.interceptors.AuthTokenRefreshInterceptor
import pt.talvenor.bravon.core.kit.domain.service.httpService.interceptors.BasicAuthenticationInterceptor
import pt.talvenor.bravon.core.kit.domain.service.httpService.interceptors.BearerAuthenticationInterceptor
import pt.talvenor.bravon.core.kit.domain.service.httpService.interceptors.NullOnEmptyConverterFactory
import pt.talvenor.bravon.core.kit.domain.service.httpService.interceptors.UserAgentInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * ApiManager class to be used
 */
class BaseApiManager<S> {

    /**
     * May be null from the first constructor, but request and oAuth assert it, so they throw
     * without one.
     */
    private var context: Context? = null

    private var baseUrl: String? = null
    /**
     * The builder is shared and mutated, so interceptors added by earlier calls stay, one of each,
     * for later services built by this manager.
     */
    private var httpClient: OkHttpClient.Builder? = null
    private var retrofit: Retrofit? = null

    /**
     * Default constructor, API_BASE_URL will be used as apiBaseURL for all requests
     */
    constructor(context: Context?) {
        createClient()
        this.context = context
        this.baseUrl = API_BASE_URL
    }

    /**
     * Custom constructor, baseUrl
     * @param baseUrl will be used as apiBaseURL on all requests, API_BASE_URL if null or empty
     */
    constructor(context: Context, baseUrl: String?) {
        createClient()
        this.context = context
        this.baseUrl = if (baseUrl == null || baseUrl.isEmpty()) API_BASE_URL else baseUrl
    }

    /**
     * Creates the http client builder with the user agent interceptor
     */
    private fun createClient() {
        httpClient = okhttp3.OkHttpClient.Builder()
                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(true)
                .cache(null)
                .connectTimeout(CONNECTION_TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
                .writeTimeout(CONNECTION_TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
                .readTimeout(CONNECTION_TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
        val userAgentInterceptor = UserAgentInterceptor()
        if (!httpClient!!.interceptors().contains(userAgentInterceptor)) {
            httpClient!!.addInterceptor(userAgentInterceptor)
        }
    }

    /**
     * Uses basic authentication
     */
    fun basicAuth(clazz: Class<S>, username: String, password: String, isToSerializeNulls: Boolean = false): S {
        // With an empty username or password, no auth interceptor is added and requests go out
        // unauthenticated.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            val authToken = Credentials.basic(username, password)
            val basicAuthenticationInterceptor = BasicAuthenticationInterceptor(authToken)
            httpClient!!.interceptors().removeAll { it is BasicAuthenticationInterceptor }
            httpClient!!.addInterceptor(basicAuthenticationInterceptor)
        }
        return request(clazz, isToSerializeNulls)
    }

    /**
     * Uses basic authenticarion
     */
    fun basicAuth(clazz: Class<S>, username: String, password: String, isToSerializeNulls: Boolean = false, vararg typeAdapters: APITypeAdapter): S {
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            val authToken = Credentials.basic(username, password)
            val basicAuthenticationInterceptor = BasicAuthenticationInterceptor(authToken)
            httpClient!!.interceptors().removeAll { it is BasicAuthenticationInterceptor }
            httpClient!!.addInterceptor(basicAuthenticationInterceptor)
        }
        return request(clazz, isToSerializeNulls, *typeAdapters)
    }

    /**
     * Uses oauth authentication
     */
    fun oAuth(clazz: Class<S>, isToSerializeNulls: Boolean = false, vararg typeAdapters: APITypeAdapter): S {
        // One of each, moved after any basic interceptor so that this service sends the bearer token.
        httpClient!!.interceptors().removeAll { it is BearerAuthenticationInterceptor || it is AuthTokenRefreshInterceptor }
        val bearerAuthenticationInterceptor = BearerAuthenticationInterceptor(context!!)
        // The client passed in is built before the interceptors below are added, so it has neither
        // the bearer nor the refresh interceptor.
        val authTokenRefreshInterceptor = AuthTokenRefreshInterceptor(context!!, httpClient!!.build())
        httpClient!!.addInterceptor(bearerAuthenticationInterceptor)
        httpClient!!.addInterceptor(authTokenRefreshInterceptor)
        return request(clazz, isToSerializeNulls, *typeAdapters)
    }

    /**
     * Does the request
     * Adds an AuthTokenRefreshInterceptor, registers the type adapters and creates the service
     */
    fun request(clazz: Class<S>, isToSerializeNulls: Boolean = false, vararg typeAdapters: APITypeAdapter): S {
        // Every path, basic auth included, leaves one on the client, so token refresh is attempted
        // whichever authentication was set up.
        val if_no_bearer_interceptor = AuthTokenRefreshInterceptor(context!!, httpClient!!.build())
        if (!httpClient!!.interceptors().any { it is AuthTokenRefreshInterceptor }) {
            httpClient!!.addInterceptor(if_no_bearer_interceptor)
        }

        //Create gson for deserialization
        val gsonBuilder = GsonBuilder()

        //Register type adapters
        //for geo location handling
        gsonBuilder.registerTypeAdapter(GeoLocation::class.java, GeoLocation())
        //for image server handling
        gsonBuilder.registerTypeAdapter(ImageServer::class.java, ImageServer())
        //for language handling
        gsonBuilder.registerTypeAdapter(Language::class.java, Language())
        //for country handling
        gsonBuilder.registerTypeAdapter(Country::class.java, Country())
        //for user mood handling
        gsonBuilder.registerTypeAdapter(UserMood::class.java, UserMood.CREATOR.deserializationItem)

        // Drops nulls that Java callers could place in the vararg array.
        for (typeAdapter in typeAdapters.filterNotNull()) {
            gsonBuilder.registerTypeAdapter(typeAdapter.type, typeAdapter.typeAdapter)
        }

        val gson = if (isToSerializeNulls) gsonBuilder.serializeNulls().create() else gsonBuilder.create()

        //Start and configure retrofit
        val mBuilder = Retrofit.Builder()
                .baseUrl(baseUrl!!)
                .addConverterFactory(NullOnEmptyConverterFactory())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        // Rebuilt on every request, taking a snapshot of the builder's current interceptors.
        retrofit = mBuilder
                .client(httpClient!!.build())
                .build()

        //Create service from requested interface
        return creteService(clazz)
    }

    /**
     * Creates service from requested interface
     */
    private fun creteService(clazz: Class<S>): S {
        return retrofit!!.create(clazz)
    }

    companion object {

        /**
         * CONNECTION_TIMOUT for client
         */
        var CONNECTION_TIMEOUT = 30000
            /**
             * Fixed at 30000 ms, which gives 30 s each for connect, write and read.
             */
            private set

        /**
         * Read when the companion is first initialized, so the kit instance and its environment
         * must exist by then.
         */
        val API_BASE_URL = BravonCoreKit.instance.ENV.apiURL
    }
}
