/*
 * Builds the single ApiService the app uses and turns failed calls into text for the screens. The
 * interceptor reads the preferences on every request, so a new token, language or time zone
 * applies to the next call without rebuilding the client. The base URL, by contrast, is read only
 * once, when create runs.
 */
package com.ixdemex.mobiscore.data.remote

import com.google.gson.JsonParser
import com.ixdemex.mobiscore.data.local.LocalDataManager
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    /**
     * The Retrofit API on the stored base URL; the signed-in user's token, the content language and
     * the time zone go with every call.
     */
    fun create(prefs: LocalDataManager): ApiService {
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request().newBuilder()
            val token = prefs.getAuthToken()
            // An empty value sends no header at all, so a signed-out call carries no
            // Authorization.
            if (token.isNotEmpty()) request.header("Authorization", "Bearer $token")
            val language = prefs.getContentLanguage()
            if (language.isNotEmpty()) request.header("Accept-Language", language)
            val zone = prefs.getTimeZone()
            if (zone.isNotEmpty()) request.header("Time-Zone", zone)
            chain.proceed(request.build())
        }.build()
        return Retrofit.Builder()
                .baseUrl(prefs.getBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService::class.java)
    }

    /** The server's "message" for a refused call, else the error's own message, else the fallback. */
    fun errorMessage(error: Throwable, fallback: String): String {
        if (error is HttpException) {
            val body = error.response()?.errorBody()?.string()
            // Any parse failure yields null and falls through to the error's own message. That
            // covers a missing or non-JSON body, a reply that is not an object, and a message that
            // is not a string.
            val message = runCatching { JsonParser.parseString(body).asJsonObject.get("message")?.asString }.getOrNull()
            if (!message.isNullOrEmpty()) return message
        }
        return error.message ?: fallback
    }
}
