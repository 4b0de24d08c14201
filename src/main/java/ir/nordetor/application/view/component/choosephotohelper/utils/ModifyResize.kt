package ir.nordetor.application.view.component.choosephotohelper.utils

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import kotlin.math.max

private const val MAX_SIDE = 512
private const val JPEG_QUALITY = 80

/**
 * The bitmap as JPEG bytes, scaled down so its longer side is at most 512 px.
 */
fun Bitmap.modifyResize(): ByteArray {
    val longer = max(width, height)
    val scaled = if (longer > MAX_SIDE)
        Bitmap.createScaledBitmap(this, width * MAX_SIDE / longer, height * MAX_SIDE / longer, true)
    else this
    return ByteArrayOutputStream().use {
        scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it)
        it.toByteArray()
    }
}
