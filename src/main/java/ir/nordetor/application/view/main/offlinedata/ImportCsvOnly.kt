/*
 * Runs only the database import, without calling extractCsv first.
 */
package ir.nordetor.application.view.main.offlinedata

suspend fun DownloadOfflineDataSettingsDialogFragment.importCsvOnly() {
    importCsvToDatabase()
}
