package ir.nordetor.application.view.component.choosephotohelper.callback

/**
 * Gets the chosen photo, or null when nothing was chosen.
 */
interface ChoosePhotoCallback<T> {
    fun onChoose(uri: T?)
}
