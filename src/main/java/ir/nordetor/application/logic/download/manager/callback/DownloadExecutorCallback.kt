package ir.nordetor.application.logic.download.manager.callback

/**
 * Asked by DownloadExecutor between chunks; false stops the download and removes its partial file.
 */
interface DownloadExecutorCallback {
    fun isAlive(): Boolean
}
