package ir.nordetor.application.logic.download.manager.downloader

import java.io.Closeable
import java.io.InputStream

/**
 * Opens a download: the status code and message, the body length (-1 if unknown) and its stream.
 */
interface Downloader {
    fun open(url: String): Response

    class Response(
        val code: Int,
        val message: String,
        val contentLength: Long,
        val body: InputStream?,
        private val closeable: Closeable
    ) : Closeable {
        val isSuccessful: Boolean
            get() = code in 200..299

        override fun close() = closeable.close()
    }
}
