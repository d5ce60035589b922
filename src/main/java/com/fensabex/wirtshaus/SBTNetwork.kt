/*
 * Sends HTTP requests to the backend and decodes JSON responses with Gson. buildRequest joins the
 * path to SBTContext.baseUrl and adds a bearer token when SBTContext holds one. request enqueues
 * the call, and the callback gets a failure for a network error, a non-2xx status, a blank body or
 * invalid JSON; otherwise it gets the parsed value. Callbacks run on OkHttp's dispatcher threads,
 * not on the main thread.
 */
package com.fensabex.wirtshaus

import android.util.Log

import com.google.gson.Gson

import java.lang.reflect.Type

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

object SBTNetwork {
    /**
     * One client is shared by all requests, so they use a single connection pool.
     */
    private val client = OkHttpClient()
    private val gson = Gson()

    private fun buildRequest(
        url: String,
        method: String,
        headers: Map<String, String>,
        body: RequestBody?
    ): Request {
        // The base URL is read again on every call, so a later setBaseUrl affects requests built
        // after it.
        Log.i("SBTNetwork", method + " " + SBTContext.baseUrl + url)
        val requestBuilder = Request.Builder()
            .url(SBTContext.baseUrl + url)
            .method(method, body)
        SBTContext.apiToken?.let {
            requestBuilder.addHeader("Authorization", "Bearer $it")
        }
        for ((key, value) in headers) {
            // addHeader appends rather than replaces, so an "Authorization" header from the caller
            // is sent alongside the bearer token.
            requestBuilder.addHeader(key, value)
        }
        return requestBuilder.build()
    }

    /**
     * The type argument carries the full generic type that Gson needs, since T alone is erased at
     * runtime.
     */
    fun <T> request(
        url: String,
        method: String,
        type: Type,
        headers: Map<String, String> = mapOf(),
        body: RequestBody? = null,
        callback: (Result<T>) -> Unit
    ) {
        client.newCall(buildRequest(url, method, headers, body)).enqueue(
            object : Callback {
                override fun onFailure(call: Call, e: java.io.IOException) {
                    callback(Result.failure(e))
                }

                override fun onResponse(call: Call, response: Response) {
                    if (response.isSuccessful) {
                        // string() reads and closes the body. An empty body, for which Gson would
                        // return null, and invalid JSON both arrive as failures.
                        response.body?.string()?.takeIf { it.isNotBlank() }?.let {
                            // runCatching turns a Gson parse exception into a failed Result
                            // instead of throwing it on the dispatcher thread.
                            callback(runCatching { gson.fromJson<T>(it, type) })
                        } ?: callback(Result.failure(java.io.IOException("Empty response body")))
                    } else {
                        // A non-2xx status becomes a failure carrying the status code; the body is
                        // closed unread.
                        response.close()
                        callback(Result.failure(java.io.IOException("HTTP error code: ${response.code}")))
                    }
                }
            }
        )
    }
}
