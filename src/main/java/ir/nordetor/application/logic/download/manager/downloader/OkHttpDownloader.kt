/*
 * Adapts OkHttp to Downloader. open executes the call synchronously on the caller's thread, and
 * closing the wrapper closes the OkHttp response. A missing body gives length -1 and a null
 * stream.
 */
package ir.nordetor.application.logic.download.manager.downloader

import okhttp3.OkHttpClient
import okhttp3.Request

class OkHttpDownloader private constructor(private val client: OkHttpClient) : Downloader {

    override fun open(url: String): Downloader.Response {
        val response = client.newCall(Request.Builder().url(url).build()).execute()
        val body = response.body
        return Downloader.Response(
            response.code,
            response.message,
            body?.contentLength() ?: -1L,
            body?.byteStream(),
            response
        )
    }

    companion object {
        fun create(client: OkHttpClient): Downloader = OkHttpDownloader(client)
    }
}
