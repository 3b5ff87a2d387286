package net.dalbetra.sandzakoutdoor.data

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNamingStrategy
import net.dalbetra.sandzakoutdoor.BuildConfig
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Builds the app's [ApiService] and holds the one [Repo]. The JSON on the wire is snake_case
 * while the models are camelCase; the bearer token set by [Session] is read at request time.
 */
object ApiClient {
    @OptIn(ExperimentalSerializationApi::class)
    val json = Json {
        namingStrategy = JsonNamingStrategy.SnakeCase
        ignoreUnknownKeys = true
    }

    @Volatile private var token: String? = null

    /** Token sent as `Authorization: Bearer` from now on; null sends none. */
    fun setToken(t: String?) { token = t }

    val repo: Repo by lazy { Repo(build()) }

    /** A service on [baseUrl], which must end in "/" (the paths resolve beneath it). */
    fun build(baseUrl: String = BuildConfig.API_BASE_URL): ApiService {
        val http = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val req = chain.request()
                chain.proceed(token?.let { req.newBuilder().header("Authorization", "Bearer $it").build() } ?: req)
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(http)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(ApiService::class.java)
    }
}
