// A small replacement of the Android Image Cropper library for this project: CropImageView shows
// an image loaded from a Uri with a crop window of a fixed aspect ratio that can be dragged over
// it, and crops the image under the window off the main thread.
package com.theartofdev.edmodo.cropper

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.max
import kotlin.math.min

/**
 * Unlike the library's CropImageView, the crop window here can only be dragged, never resized by
 * its edges or corners, and no guidelines are drawn.
 */
class CropImageView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    interface OnCropImageCompleteListener {
        fun onCropImageComplete(view: CropImageView?, result: CropResult?)
    }

    /** The cropped image, or the error that stopped the crop. */
    class CropResult(val bitmap: Bitmap?, val error: Exception?)

    private var listener: OnCropImageCompleteListener? = null
    private var aspectX = 1
    private var aspectY = 1
    private var bitmap: Bitmap? = null
    private val imageRect = RectF()
    private val cropRect = RectF()
    private var lastX = 0f
    private var lastY = 0f
    private val mainHandler = Handler(Looper.getMainLooper())
    private val dimPaint = Paint().apply { color = Color.argb(150, 0, 0, 0) }
    private val framePaint = Paint().apply {
        color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = 2 * resources.displayMetrics.density
    }

    fun setOnCropImageCompleteListener(listener: OnCropImageCompleteListener) {
        this.listener = listener
    }

    fun setAspectRatio(aspectRatioX: Int, aspectRatioY: Int) {
        aspectX = aspectRatioX
        aspectY = aspectRatioY
        placeImage()
    }

    /** Loads the image off the main thread, at most 2048 px on a side. */
    fun setImageUriAsync(uri: Uri?) {
        // The loaded image is not turned by its EXIF orientation here, unlike the library, which
        // rotates it on load by default.
        if (uri == null) return
        Thread {
            val loaded = try {
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
                var sample = 1
                while (max(bounds.outWidth, bounds.outHeight) / sample > 2048) sample *= 2
                context.contentResolver.openInputStream(uri)?.use {
                    BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            mainHandler.post {
                bitmap = loaded
                placeImage()
            }
        }.start()
    }

    /** Crops off the main thread; the listener gets the result on the main thread. */
    fun getCroppedImageAsync() {
        val source = bitmap
        val scale = if (imageRect.width() > 0) (source?.width ?: 0) / imageRect.width() else 0f
        val left = ((cropRect.left - imageRect.left) * scale).toInt()
        val top = ((cropRect.top - imageRect.top) * scale).toInt()
        val width = (cropRect.width() * scale).toInt()
        val height = (cropRect.height() * scale).toInt()
        Thread {
            val result = try {
                if (source == null) throw IllegalStateException("No image to crop")
                // CropResult here carries only the bitmap and an error, while the library's result
                // also reports the source Uri, crop rectangle and rotation.
                CropResult(
                    Bitmap.createBitmap(
                        source, left.coerceAtLeast(0), top.coerceAtLeast(0),
                        min(width, source.width - left.coerceAtLeast(0)), min(height, source.height - top.coerceAtLeast(0))
                    ), null
                )
            } catch (e: Exception) {
                CropResult(null, e)
            }
            mainHandler.post { listener?.onCropImageComplete(this, result) }
        }.start()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) = placeImage()

    /** Fits the image in the view and puts the largest window of the aspect ratio in its middle. */
    private fun placeImage() {
        val image = bitmap
        if (image == null || width == 0 || height == 0) {
            invalidate()
            return
        }
        val scale = min(width.toFloat() / image.width, height.toFloat() / image.height)
        val w = image.width * scale
        val h = image.height * scale
        imageRect.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2)
        val cropScale = min(w / aspectX, h / aspectY)
        val cw = aspectX * cropScale
        val ch = aspectY * cropScale
        cropRect.set(imageRect.centerX() - cw / 2, imageRect.centerY() - ch / 2, imageRect.centerX() + cw / 2, imageRect.centerY() + ch / 2)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val image = bitmap ?: return
        canvas.drawBitmap(image, null, imageRect, null)
        val dim = Path().apply {
            fillType = Path.FillType.EVEN_ODD
            addRect(imageRect, Path.Direction.CW)
            addRect(cropRect, Path.Direction.CW)
        }
        canvas.drawPath(dim, dimPaint)
        canvas.drawRect(cropRect, framePaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_MOVE) {
            val dx = (event.x - lastX).coerceIn(imageRect.left - cropRect.left, imageRect.right - cropRect.right)
            val dy = (event.y - lastY).coerceIn(imageRect.top - cropRect.top, imageRect.bottom - cropRect.bottom)
            cropRect.offset(dx, dy)
            invalidate()
        }
        lastX = event.x
        lastY = event.y
        return true
    }
}
