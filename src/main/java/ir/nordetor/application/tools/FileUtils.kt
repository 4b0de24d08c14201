/*
 * Prepares file paths for downloaded update files, offline archives and CSV exports, extracts one
 * zip entry, and turns a File into a URI that other apps can open. Each create function clears a
 * path and returns it for the caller to write. Its matching get function returns the same path
 * without touching the disk, so the pair must be given the same fileName. Update files go to the
 * app's external Downloads folder, while archives and CSVs share the internal download subfolder.
 */
package ir.nordetor.application.tools

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.content.FileProvider

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream

class FileUtils {
    companion object {
        @Throws(IOException::class)
        fun unzip(zipFilePath: String, outputFilePath: String) {
            val buffer = ByteArray(1024)
            ZipInputStream(FileInputStream(zipFilePath)).use { zis ->
                FileOutputStream(outputFilePath).use { fos ->

                    zis.nextEntry?.let {
                        var len: Int
                        do {
                            len = zis.read(buffer)
                            // read returns -1 at the end of the entry, which ends the loop.
                            if (len > 0) fos.write(buffer, 0, len)
                        } while (len > 0)
                    }
                }
            }
        }

        fun createVersionDownloadFile(context: Context, fileName: String = "Hamafza.apk"): String {
            val result = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName).apply {
                // mkdirs on the target creates its parents and also a directory with the target's
                // name. deleteIfExists then removes that directory or any old file, leaving the
                // parents in place and the path free.
                mkdirs()
                deleteIfExists(this)
            }
            return result.absolutePath
        }

        fun getVersionDownloadFilePath(context: Context, fileName: String = "Hamafza.apk"): String {
            return File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName).path
        }

        fun createDownloadFile(context: Context, fileName: String = "OfflineData.zip"): String {
            val result =
                File(context.filesDir.absolutePath + File.separator + DOWNLOAD_DIRECTORY, fileName).apply {
                    mkdirs()
                    deleteIfExists(this)
                }
            return result.absolutePath
        }

        fun getDownloadFilePath(context: Context, fileName: String = "OfflineData.zip"): String {
            return File(context.filesDir.absolutePath + File.separator + DOWNLOAD_DIRECTORY, fileName).path
        }

        fun createCsvFile(context: Context, fileName: String = "OfflineData.csv"): String {
            val result =
                File(context.filesDir.absolutePath + File.separator + DOWNLOAD_DIRECTORY, fileName).apply {
                    mkdirs()
                    deleteIfExists(this)
                }
            return result.absolutePath
        }

        fun getCsvFilePath(context: Context, fileName: String = "OfflineData.csv"): String {
            return File(context.filesDir.absolutePath + File.separator + DOWNLOAD_DIRECTORY, fileName).path
        }

        fun deleteFile(filePath: String) {
            deleteIfExists(File(filePath))
        }

        private fun deleteIfExists(file: File) {
            // A missing file is a no-op; File.delete also removes an empty directory, which the
            // create functions rely on.
            if (file.exists()) file.delete()
        }

        private fun getFileName(downloadUrl: String): String =
            downloadUrl.split("/").last()

        /**
         * Subfolder under the internal filesDir, shared by the archive and CSV paths.
         */
        private const val DOWNLOAD_DIRECTORY = "download"
    }
}

fun File.toPermittedFileUri(context: Context): Uri =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        FileProvider.getUriForFile(context, "ir.nordetor.bisimchi.provider", this)
    } else {
        Uri.fromFile(this)
    }
