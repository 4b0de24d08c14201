/*
 * Deletes the downloaded version file at the path FileUtils gives for this application context.
 */
package ir.nordetor.application.view.main

import ir.nordetor.application.tools.FileUtils

fun MainActivity.deleteVersionDownloadFile() {

    val filePath = FileUtils.getVersionDownloadFilePath(applicationContext)
    FileUtils.deleteFile(filePath)
}
