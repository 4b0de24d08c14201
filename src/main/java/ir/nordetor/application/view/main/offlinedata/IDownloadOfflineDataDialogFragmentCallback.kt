package ir.nordetor.application.view.main.offlinedata

/**
 * Told when the offline data is imported, or when its work goes on in the background.
 */
interface IDownloadOfflineDataDialogFragmentCallback {
    fun onOfflineDataImportedSuccessfully()
}
