package ir.nordetor.application.logic.download.manager.callback

/**
 * Progress of one download, delivered on the main thread by DownloadExecutor.
 */
interface DownloadCallback {
    fun onStart(downloadId: String, totalBytes: Long)
    fun onProgress(downloadId: String, bytesWritten: Long, totalBytes: Long)
    fun onSuccess(downloadId: String, filePath: String)
    fun onRetry(downloadId: String)
    fun onFailure(downloadId: String, statusCode: Int, errMsg: String)
}
