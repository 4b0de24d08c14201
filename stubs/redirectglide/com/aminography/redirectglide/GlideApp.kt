// A small replacement of the RedirectGlide library for this project: GlideApp, the entry to the
// real Glide (4.12.0), which loads GlideUrl addresses with their headers and follows redirects.
package com.aminography.redirectglide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

object GlideApp {

    fun with(context: Context): RequestManager = Glide.with(context)
}
