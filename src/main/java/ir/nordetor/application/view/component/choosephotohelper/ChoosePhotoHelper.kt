/*
 * Picks a photo from the gallery or the camera for a fragment. showChooser asks which source to
 * use. withPermission either runs the source's opener right away or asks for the permission. If
 * the permission is granted, onRequestPermissionsResult runs the same opener. The opener starts an
 * activity for result, and onActivityResult turns its outcome into a Uri or null for the callback.
 * The fragment must forward both results here, and the same helper instance must receive them,
 * because the camera's target file is only kept in this object.
 */
package ir.nordetor.application.view.component.choosephotohelper

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import ir.nordetor.application.R
import ir.nordetor.application.tools.toPermittedFileUri
import ir.nordetor.application.view.component.choosephotohelper.callback.ChoosePhotoCallback
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest
import java.io.File

/**
 * Lets the user pick a photo from the gallery or take one with the camera, asking for the needed
 * permission first. The fragment forwards its onActivityResult and onRequestPermissionsResult here;
 * the chosen photo's Uri (or null) goes to the callback.
 */
class ChoosePhotoHelper private constructor(
    private val fragment: Fragment,
    private val callback: ChoosePhotoCallback<Uri>
) {
    /**
     * Set just before the camera starts and read in onActivityResult. A new helper instance has it
     * null, so its camera result is reported as null.
     */
    private var cameraFile: File? = null

    /**
     * The list order sets which: index 0 is the gallery and index 1 is the camera.
     */
    fun showChooser() {
        AlertDialog.Builder(fragment.requireContext())
            .setTitle(R.string.choose_photo_title)
            .setItems(arrayOf(fragment.getString(R.string.choose_photo_gallery), fragment.getString(R.string.choose_photo_camera))) { _, which ->
                if (which == 0) withPermission(REQUEST_GALLERY_PERMISSION, GALLERY_PERMISSIONS, ::openGallery)
                else withPermission(REQUEST_CAMERA_PERMISSION, CAMERA_PERMISSIONS, ::openCamera)
            }
            .show()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // A cancelled pick, or a result with no data, reports null.
            REQUEST_GALLERY -> callback.onChoose(if (resultCode == Activity.RESULT_OK) data?.data else null)
            // The photo is taken from the file this helper passed to the camera, not from the
            // result intent. An empty or missing file reports null even when the result is OK.
            REQUEST_CAMERA -> callback.onChoose(
                if (resultCode == Activity.RESULT_OK) cameraFile?.takeIf { it.length() > 0 }?.let { Uri.fromFile(it) } else null
            )
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // An empty result array counts as denied.
        val granted = grantResults.isNotEmpty() && grantResults.all { it == android.content.pm.PackageManager.PERMISSION_GRANTED }
        when {
            // On denial nothing is opened and the callback is not called.
            !granted -> return
            requestCode == REQUEST_GALLERY_PERMISSION -> openGallery()
            requestCode == REQUEST_CAMERA_PERMISSION -> openCamera()
        }
    }

    private fun withPermission(requestCode: Int, permissions: Array<String>, action: () -> Unit) {
        // Permissions already held skip the request and open the source straight away.
        if (EasyPermissions.hasPermissions(fragment.requireContext(), *permissions)) action()
        else EasyPermissions.requestPermissions(
            PermissionRequest.Builder(fragment, requestCode, *permissions)
                .setRationale(R.string.choose_photo_permission_rationale)
                .build()
        )
    }

    private fun openGallery() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        start(intent, REQUEST_GALLERY)
    }

    private fun openCamera() {
        // A fixed name in the cache directory, so each camera shot replaces the last one.
        val file = File(fragment.requireContext().cacheDir, "camera_photo.jpg")
        cameraFile = file
        // Deleting first ensures that a leftover photo from an earlier shot cannot pass the length
        // check in onActivityResult.
        file.delete()
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, file.toPermittedFileUri(fragment.requireContext()))
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        start(intent, REQUEST_CAMERA)
    }

    private fun start(intent: Intent, requestCode: Int) {
        try {
            fragment.startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            callback.onChoose(null)
        }
    }

    class Builder internal constructor(private val fragment: Fragment) {
        /**
         * Returns the same builder; Uri is the only result type.
         */
        fun asUri() = this

        fun build(callback: ChoosePhotoCallback<Uri>) = ChoosePhotoHelper(fragment, callback)
    }

    companion object {
        /**
         * These four codes are kept distinct so onActivityResult and onRequestPermissionsResult
         * can tell gallery from camera and a pick from a permission answer.
         */
        private const val REQUEST_GALLERY = 4101
        private const val REQUEST_CAMERA = 4102
        private const val REQUEST_GALLERY_PERMISSION = 4103
        private const val REQUEST_CAMERA_PERMISSION = 4104
        private val GALLERY_PERMISSIONS = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        private val CAMERA_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)

        /**
         * Usage runs with(fragment).asUri().build(callback).
         */
        fun with(fragment: Fragment) = Builder(fragment)
    }
}
