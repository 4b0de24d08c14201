/*
 * Shows a full-screen dialog that loads an image from the URI string in its arguments, lets the
 * user crop it to a square, and reports the result to a registered callback. newInstance stores
 * the URI; onInitViews reads it back, sizes the window and wires the crop view. The confirm button
 * starts an asynchronous crop, and its result arrives in onCropImageComplete, which reports
 * success or failure and then always dismisses the dialog.
 */
package ir.nordetor.application.view.crop

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import com.theartofdev.edmodo.cropper.CropImageView
import ir.nordetor.application.R
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.view.base.BaseDialogFragment

class ImageCropperDialogFragment : BaseDialogFragment(R.layout.fragment_image_cropper_dialog),
    CropImageView.OnCropImageCompleteListener {

    /**
     * Stays null until registerCallback is called, and then the crop outcome is not reported,
     * though the dialog still closes.
     */
    private var callback: OnCropImageCallback? = null

    override fun onInitViews(rootView: View) {
        // A missing argument gives a null URI, which is passed as is to setImageUriAsync.
        val fileUri = arguments?.getString(TAG_FILE_URL)?.let { Uri.parse(it) }
        initWindow()
        rootView.findViewById<CropImageView>(R.id.cropImageView)
            .setOnCropImageCompleteListener(this)
        rootView.findViewById<CropImageView>(R.id.cropImageView).setAspectRatio(1, 1)
        rootView.findViewById<CropImageView>(R.id.cropImageView).setImageUriAsync(fileUri)

        rootView.findViewById<AppCompatImageButton>(R.id.closeImageButton).setOnClickListener {
            dismiss()
        }
        rootView.findViewById<AppCompatImageButton>(R.id.confirmImageButton1).setOnClickListener {
            rootView.findViewById<CropImageView>(R.id.cropImageView).getCroppedImageAsync()
        }
    }

    private fun initWindow() {
        getScreenSize(activityContext).let {
            rootView.layoutParams.width = it.x
            rootView.layoutParams.height = it.y
        }
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    fun registerCallback(callback: OnCropImageCallback): ImageCropperDialogFragment {
        this.callback = callback
        return this
    }

    override fun onCropImageComplete(view: CropImageView?, result: CropImageView.CropResult?) {
        when {
            // Success needs both no error and a non-null bitmap; a null result falls through to
            // onErrorCrop.
            result?.error == null && result?.bitmap != null -> {
                callback?.onSuccessCrop(result.bitmap)
                dismiss()
            }
            else -> {
                callback?.onErrorCrop()
                dismiss()
            }
        }
    }

    companion object {
        private const val TAG_FILE_URL = "fileUri"

        @JvmStatic
        fun newInstance(fileUri: Uri) = ImageCropperDialogFragment().apply {
            arguments = Bundle().apply {
                putString(TAG_FILE_URL, fileUri.toString())
            }
        }
    }

    interface OnCropImageCallback {
        fun onSuccessCrop(bitmap: Bitmap)
        fun onErrorCrop()
    }

}
