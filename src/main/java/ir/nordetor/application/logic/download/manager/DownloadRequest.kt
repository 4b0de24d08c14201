/*
 * Describes one download: its id, retry and progress timing, state, source URI and target file.
 * uri and url accept only http or https schemes. destinationFilePath rejects a path that is an
 * existing directory. updateDestinationFilePath builds the path from destinationDirectory and
 * creates missing parent folders. retryTime() counts down the remaining retries each time it is
 * called.
 */
package ir.nordetor.application.logic.download.manager

import android.net.Uri
import android.os.Environment
import java.io.File

data class DownloadRequest(
    val downloadId: String,
    var retryTime: Int = 5,
    var retryInterval: Long = 1000 * 2L,
    var progressInterval: Long = 500L,
    val destinationDirectory: String = DEFAULT_DIR,
    var downloadState: DownloadState = DownloadState.PENDING,
    var uri: Uri? = null,
    var destinationFilePath: String? = null,
    val timestamp: Long = System.currentTimeMillis()
) {
    companion object {
        val DEFAULT_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath
    }

    fun url(url: String) {
        val parse = Uri.parse(url)
        uri(parse)
    }

    fun uri(uri: Uri) {
        when (uri.scheme) {
            "http", "https" -> { }
            else -> throw IllegalArgumentException("url should start with http or https")
        }
        this.uri = uri
    }

    fun destinationFilePath(destinationFilePath: String) {
        if (File(destinationFilePath).isDirectory) {
            throw IllegalArgumentException("destinationFilePath cannot be a directory")
        }
        this.destinationFilePath = destinationFilePath
    }

    fun retryTime(): Int {
        // Decrements before returning, so with the default of 5 the first call returns 4 and the
        // fifth returns 0.
        this.retryTime--
        return retryTime
    }

    fun updateDestinationFilePath(fileName: String) {
        // Adds a separator only when one is missing: a directory ending in "/" plus a.zip gives
        // dir/a.zip, not dir//a.zip.
        val suffix = if (destinationDirectory.endsWith("/")) "" else File.separator
        destinationFilePath = "$destinationDirectory$suffix$fileName"
        val file = File(destinationFilePath!!)
        if (!file.parentFile!!.exists()) {
            file.parentFile!!.mkdirs()
        }
    }

    fun tempFilePath(): String = "$destinationFilePath.tmp"
}
