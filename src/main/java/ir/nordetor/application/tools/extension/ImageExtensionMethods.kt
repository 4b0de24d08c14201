/*
 * Loads an image into an ImageView with Glide from a string URL, Uri, resource id, Drawable or
 * Bitmap. All five overloads build the same request: placeholder, optional listener, optional
 * circle crop, then into the view, and any exception thrown along the way is swallowed.
 */
package ir.nordetor.application.tools.extension

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions

import ir.nordetor.application.R

fun ImageView.loadImage(
    imageUrl: String?,
    circleCrop: Boolean = false,
    placeholderResId: Int = R.drawable.default_placeholder,
    listener: RequestListener<Drawable>? = null
) {
    // Only exceptions thrown while the request is built or started are caught here, such as
    // Glide.with on a destroyed activity; failures during the asynchronous load reach only the
    // listener, if one is given.
    try {
        Glide.with(context)
            .load(imageUrl)
            .let {
                // The placeholder is shown in the view while the load is in progress.
                it.apply(RequestOptions.placeholderOf(placeholderResId))
            }
            .let {
                // With a null listener nothing is attached; the return value of listener() is
                // dropped and the chain continues with the same builder.
                listener?.let { listener -> it.listener(listener) }
                it
            }
            .let {
                // Circle crop is applied on the same builder only when requested, so by default
                // the image keeps its own shape.
                if (circleCrop) it.apply(RequestOptions.circleCropTransform())
                it
            }
            .into(this)
    } catch (e: Exception) {
        // Loading failures are ignored
    }
}

/**
 * Same pipeline as the String overload, taking a Uri such as a content or file location.
 */
fun ImageView.loadImage(
    imageUrl: Uri?,
    circleCrop: Boolean = false,
    placeholderResId: Int = R.drawable.default_placeholder,
    listener: RequestListener<Drawable>? = null
) {
    try {
        Glide.with(context)
            .load(imageUrl)
            .let {
                it.apply(RequestOptions.placeholderOf(placeholderResId))
            }
            .let {
                listener?.let { listener -> it.listener(listener) }
                it
            }
            .let {
                if (circleCrop) it.apply(RequestOptions.circleCropTransform())
                it
            }
            .into(this)
    } catch (e: Exception) {
        // Loading failures are ignored
    }
}

/**
 * Same pipeline, with a drawable resource id as the source.
 */
fun ImageView.loadImage(
    imageResId: Int?,
    circleCrop: Boolean = false,
    placeholderResId: Int = R.drawable.default_placeholder,
    listener: RequestListener<Drawable>? = null
) {
    try {
        Glide.with(context)
            .load(imageResId)
            .let {
                it.apply(RequestOptions.placeholderOf(placeholderResId))
            }
            .let {
                listener?.let { listener -> it.listener(listener) }
                it
            }
            .let {
                if (circleCrop) it.apply(RequestOptions.circleCropTransform())
                it
            }
            .into(this)
    } catch (e: Exception) {
        // Loading failures are ignored
    }
}

/**
 * Same pipeline for an in-memory Drawable; circle crop still applies as a transformation.
 */
fun ImageView.loadImage(
    imageDrawable: Drawable?,
    circleCrop: Boolean = false,
    placeholderResId: Int = R.drawable.default_placeholder,
    listener: RequestListener<Drawable>? = null
) {
    try {
        Glide.with(context)
            .load(imageDrawable)
            .let {
                it.apply(RequestOptions.placeholderOf(placeholderResId))
            }
            .let {
                listener?.let { listener -> it.listener(listener) }
                it
            }
            .let {
                if (circleCrop) it.apply(RequestOptions.circleCropTransform())
                it
            }
            .into(this)
    } catch (e: Exception) {
        // Loading failures are ignored
    }
}

/**
 * Same pipeline for a Bitmap already in memory.
 */
fun ImageView.loadImage(
    imageBitmap: Bitmap?,
    circleCrop: Boolean = false,
    placeholderResId: Int = R.drawable.default_placeholder,
    listener: RequestListener<Drawable>? = null
) {
    try {
        Glide.with(context)
            .load(imageBitmap)
            .let {
                it.apply(RequestOptions.placeholderOf(placeholderResId))
            }
            .let {
                listener?.let { listener -> it.listener(listener) }
                it
            }
            .let {
                if (circleCrop) it.apply(RequestOptions.circleCropTransform())
                it
            }
            .into(this)
    } catch (e: Exception) {
        // Loading failures are ignored
    }
}
