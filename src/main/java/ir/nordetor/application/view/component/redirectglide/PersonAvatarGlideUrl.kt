package ir.nordetor.application.view.component.redirectglide

import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers

/**
 * A person's avatar address with the headers (token) the avatar endpoint needs; Glide caches it by
 * the address alone.
 */
class PersonAvatarGlideUrl(url: String, headers: Headers) : GlideUrl(url, headers)
