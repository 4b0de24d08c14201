/*
 * Restyles the item icons of a bottom navigation bar. Item 0 gets a small circular icon, items
 * from index 1 get a white circle background, and item 1 also gets a circle-cropped profile
 * picture. Both styling passes search the direct children for the BottomNavigationMenuView and
 * then walk its item views, so they change only items that exist at call time. Images load through
 * Glide and are set as the icon's background, posted to the view, once ready. Fonts and label
 * sizes are changed separately by applyFontAndSize, which the owner must call.
 */
package ir.nordetor.application.view.component

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView

import ir.nordetor.application.R
import ir.nordetor.application.tools.dp2px

import org.jetbrains.anko.backgroundDrawable

class MyBottomNavigationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BottomNavigationView(context, attrs, defStyleAttr) {

    /**
     * The URL wins over the resource id in the load call. With the URL null and profileImage 0, no
     * profile load starts and item 1 keeps only the white circle.
     */
    private var profileImageUrl: String? = null
    private var profileImage: Int = 0
    /**
     * A non-null settingBadge is loaded in preference to settingImage. With both unset, item 0
     * shows only the white circle.
     */
    private var settingBadge: Int? = null
    private var settingImage: Int = 0

    /**
     * applyBadge sizes the settings item (18dp, 40dp padding), and applyItemBackground sizes
     * items 1 and up (25dp, 4dp padding).
     */
    init {
        applyBadge()
        applyItemBackground()
    }

    /**
     * The icon is a resource id loaded through Glide. applyBadge rewrites size and padding of the
     * settings item only, so the other items keep their layout and profile picture.
     */
    fun setBadgeOnSettingsIcon(icon: Int) {
        this.settingBadge = icon
        applyBadge()
    }

    /**
     * Passing null falls back to profileImage. Every item from index 1 is restyled again, so a
     * previously loaded picture is first replaced by the white circle.
     */
    fun setProfileImage(imageUrl: String?) {
        profileImageUrl = imageUrl
        applyItemBackground()
    }

    /**
     * The typeface is created from assets on every call. setTextSize with a plain float is in sp,
     * so both small and large labels become 12sp.
     */
    fun applyFontAndSize() {
        val tf = Typeface.createFromAsset(context.assets, "fonts/IRANSansFaNum.ttf")
        for (i in 0 until childCount) {
            val v = getChildAt(i)
            if (v is BottomNavigationMenuView) {
                for (j in 0 until v.childCount) {
                    val item = v.getChildAt(j)
                    val smallLabel = item.findViewById<View>(R.id.navigation_bar_item_small_label_view)
                    if (smallLabel is TextView) {
                        smallLabel.typeface = tf
                        smallLabel.textSize = 12f
                    }
                    val label = item.findViewById<View>(R.id.navigation_bar_item_large_label_view)
                    if (label is TextView) {
                        label.typeface = tf
                        label.textSize = 12f
                    }
                }
            }
        }
    }

    private fun applyItemBackground() {
        for (i in 0 until childCount) {
            val v = getChildAt(i)
            if (v is BottomNavigationMenuView) {
                // Starting at 1 leaves item 0 to applyBadge. With fewer than two items the loop
                // body never runs.
                for (j in 1 until v.childCount) {
                    val item = v.getChildAt(j).findViewById<ImageView>(R.id.navigation_bar_item_icon_view)
                    item.setBackgroundResource(R.drawable.img_white_circle)
                    // Width and height are changed on the existing layout params; dp2px results
                    // are truncated to whole pixels.
                    item.layoutParams.apply {
                        width = context.dp2px(25F).toInt()
                        height = context.dp2px(25F).toInt()
                    }
                    val p = context.dp2px(4F).toInt()
                    item.setPadding(p, p, p, p)
                    // The first item after the settings icon shows the profile picture
                    if (j == 1 && (profileImageUrl != null || profileImage != 0))
                        // Glide accepts both the String URL and the Int resource id. submit()
                        // loads without a view target, so the listener is what puts the image on
                        // screen.
                        Glide.with(this).asDrawable().load(profileImageUrl ?: profileImage).apply(RequestOptions.circleCropTransform())
                            .listener(object : RequestListener<Drawable> {
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Drawable>?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    // A failed load restores the plain white circle. Returning
                                    // false lets Glide continue its normal failure handling.
                                    item.setBackgroundResource(R.drawable.img_white_circle)
                                    return false
                                }

                                override fun onResourceReady(
                                    resource: Drawable?,
                                    model: Any?,
                                    target: Target<Drawable>?,
                                    dataSource: DataSource?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    try {
                                        // The background is set inside post, so the change runs on
                                        // the view's UI queue whichever thread the listener is
                                        // called on. A null resource clears the background.
                                        item.post {
                                            item.backgroundDrawable = resource
                                        }
                                    } catch (e: Exception) {
                                    }
                                    // Returning false leaves the result to be delivered to the
                                    // submitted target as usual.
                                    return false
                                }
                            }).submit()
                }
            }
        }
    }

    private fun applyBadge() {
        for (i in 0 until childCount) {
            val v = getChildAt(i)
            if (v is BottomNavigationMenuView) {
                // minOf(1, childCount) gives an empty range for a menu with no items, and
                // otherwise only index 0, whatever the item count.
                for (j in 0 until minOf(1, v.childCount)) {
                    val imageView = v.getChildAt(j).findViewById<ImageView>(R.id.navigation_bar_item_icon_view)
                    imageView.setBackgroundResource(R.drawable.img_white_circle)
                    imageView.layoutParams.apply {
                        width = context.dp2px(18F).toInt()
                        height = context.dp2px(18F).toInt()
                    }
                    val p = context.dp2px(40F).toInt()
                    imageView.setPadding(p, p, p, p)

                    // The badge load replaces the white circle only once it succeeds; on failure
                    // the circle is restored.
                    if (j == 0 && (settingBadge != null || settingImage != 0))
                        Glide.with(this).asDrawable().load(settingBadge ?: settingImage).apply(RequestOptions.circleCropTransform())
                            .listener(object : RequestListener<Drawable> {
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Drawable>?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    imageView.setBackgroundResource(R.drawable.img_white_circle)
                                    return false
                                }

                                override fun onResourceReady(
                                    resource: Drawable?,
                                    model: Any?,
                                    target: Target<Drawable>?,
                                    dataSource: DataSource?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    try {
                                        imageView.post {
                                            imageView.backgroundDrawable = resource
                                        }
                                    } catch (e: Exception) {
                                    }
                                    return false
                                }
                            }).submit()
                }
            }
        }
    }
}
