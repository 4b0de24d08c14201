/*
 * executeDownload runs each attempt in turn: open the URL, reject a bad response, let write stream
 * the body into the temp file, then move that file to the destination. post sends every callback
 * through one main-looper Handler, so callbacks arrive in the order they were posted.
 */
package ir.nordetor.application.logic.download.manager

import android.os.Handler
import android.os.Looper
import ir.nordetor.application.logic.download.manager.callback.DownloadCallback
import ir.nordetor.application.logic.download.manager.callback.DownloadExecutorCallback
import ir.nordetor.application.logic.download.manager.downloader.Downloader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Runs one DownloadRequest on the calling (worker) thread: writes the body to the request's temp
 * file, renames it to the destination on success, retries retryTime() times on failure and stops
 * when the executor callback is no longer alive. The callbacks are posted to the main thread.
 */
class DownloadExecutor(
    private val downloader: Downloader,
    private val request: DownloadRequest,
    private val callback: DownloadCallback,
    private val executorCallback: DownloadExecutorCallback
) {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun executeDownload() {
        val id = request.downloadId
        request.downloadState = DownloadState.RUNNING
        // Stays 0 if no response ever arrived, for example when open throws on every attempt;
        // otherwise it holds the last response's code.
        var statusCode = 0
        var errMsg: String
        while (true) {
            try {
                downloader.open(request.uri.toString()).use { response ->
                    statusCode = response.code
                    // A bad status or missing body is thrown into the catch below, so it is
                    // retried like a network error.
                    if (!response.isSuccessful || response.body == null) {
                        throw IOException(response.message)
                    }
                    val total = response.contentLength
                    post { callback.onStart(id, total) }
                    // write returns false once isAlive turns false: the partial file is deleted,
                    // the state becomes INVALID, and no success or failure is posted.
                    if (!write(response, total)) {
                        File(request.tempFilePath()).delete()
                        request.downloadState = DownloadState.INVALID
                        return
                    }
                }
                val file = File(request.destinationFilePath!!)
                // Any old destination is removed first; a failed rename throws into the catch,
                // which deletes the temp file and retries.
                file.delete()
                if (!File(request.tempFilePath()).renameTo(file)) throw IOException("rename failed")
                request.downloadState = DownloadState.SUCCESSFUL
                post { callback.onSuccess(id, file.absolutePath) }
                return
            } catch (e: Exception) {
                File(request.tempFilePath()).delete()
                errMsg = e.message ?: e.toString()
            }
            // Stops when the executor is not alive or retryTime() is negative; otherwise onRetry
            // is posted and this thread sleeps retryInterval milliseconds.
            if (!executorCallback.isAlive() || request.retryTime() < 0) break
            post { callback.onRetry(id) }
            Thread.sleep(request.retryInterval)
        }
        request.downloadState = DownloadState.FAILURE
        post { callback.onFailure(id, statusCode, errMsg) }
    }

    /**
     * Copies the body to the temp file; false when the download was stopped on the way.
     */
    private fun write(response: Downloader.Response, total: Long): Boolean {
        var written = 0L
        // Starting at 0 makes the first chunk report. With progressInterval 500 and chunks at t,
        // t+200 and t+600, reports go at t and t+600.
        var lastProgress = 0L
        val buffer = ByteArray(8 * 1024)
        FileOutputStream(request.tempFilePath()).use { out ->
            val input = response.body!!
            while (true) {
                if (!executorCallback.isAlive()) return false
                val n = input.read(buffer)
                if (n < 0) break
                out.write(buffer, 0, n)
                written += n
                val now = System.currentTimeMillis()
                if (now - lastProgress >= request.progressInterval) {
                    lastProgress = now
                    // A val copy, so the queued lambda posts this count rather than a later value
                    // of written.
                    val current = written
                    post { callback.onProgress(request.downloadId, current, total) }
                }
            }
        }
        val current = written
        // The final report is always sent; with unknown length (-1), 3000 bytes written posts 3000
        // of 3000.
        post { callback.onProgress(request.downloadId, current, if (total < 0) current else total) }
        return true
    }

    private fun post(block: () -> Unit) {
        mainHandler.post(block)
    }
}
