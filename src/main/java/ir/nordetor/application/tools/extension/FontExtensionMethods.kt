/*
 * Sets a bundled asset font on the text labels of Material bottom navigation and tab bars by
 * walking their child view trees. Each call loads the typeface from assets again, and only views
 * of the expected types are changed.
 */
package ir.nordetor.application.tools.extension

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat

import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout

import ir.nordetor.application.R

/**
 * Labels are found by Material's small and large label ids; items lacking them, or matches that are
 * not TextViews, keep their typeface.
 */
fun BottomNavigationView.applyFont() {
    val font = Typeface.createFromAsset(context.assets, "fonts/IRANSansFaNum.ttf")
    for (i in 0 until childCount) {
        val view = getChildAt(i)
        // Only menu-view children are scanned, and each of their children is treated as an item
        // searched for both label ids.
        if (view is BottomNavigationMenuView) {
            for (j in 0 until view.childCount) {
                val view2 = view.getChildAt(j)
                (view2.findViewById<View>(R.id.navigation_bar_item_small_label_view))?.let { if (it is TextView) it.typeface = font }
                (view2.findViewById<View>(R.id.navigation_bar_item_large_label_view))?.let { if (it is TextView) it.typeface = font }
            }
        }
    }
}

fun TabLayout.applyFont() {
    val font = Typeface.createFromAsset(context.assets, "fonts/IRANSansFaNum.ttf")
    // Assumes the first child is the tab strip ViewGroup; a different child type makes this cast
    // throw.
    val vg = getChildAt(0) as ViewGroup
    for (j in 0 until vg.childCount) {
        val vgTab = vg.getChildAt(j) as ViewGroup
        for (i in 0 until vgTab.childCount) {
            val tabViewChild = vgTab.getChildAt(i)
            // Only AppCompatTextView children of a tab get uniform auto-size and the font in bold
            // style; icons and other views are left alone.
            if (tabViewChild is AppCompatTextView) {
                TextViewCompat.setAutoSizeTextTypeWithDefaults(
                    tabViewChild,
                    TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM
                )
                tabViewChild.setTypeface(font, Typeface.BOLD)
            }
        }
    }
}
