/*
 * Runs extractCsv, then the database import, each awaited before the next starts.
 */
package ir.nordetor.application.view.main.offlinedata

suspend fun DownloadOfflineDataSettingsDialogFragment.extractAndImportCsv() {
    extractCsv()
    importCsvToDatabase()
}
