// A small replacement of the RedirectGlide library for this project: RedirectGlideUrl, an image
// address with request headers; the real Glide loads it, following redirects with the headers.
package com.aminography.redirectglide

import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers

open class RedirectGlideUrl(url: String, headers: Headers) : GlideUrl(url, headers)
