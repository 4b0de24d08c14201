/*
 * Extends the app bar scrolling behaviour so that, on every dependency change, the child's bottom
 * padding follows the app bar's current offset.
 */
package ir.nordetor.application.view.component

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.appbar.AppBarLayout

class FixScrollingFooterBehavior : AppBarLayout.ScrollingViewBehavior {

    private var appBarLayout: AppBarLayout? = null

    constructor() : super()
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        if (appBarLayout == null)
            // The dependency is cast once and cached, so a dependency that is not an AppBarLayout
            // throws here.
            appBarLayout = dependency as AppBarLayout
        val result = super.onDependentViewChanged(parent, child, dependency)

        val newPadding = calculateBottomPadding(appBarLayout!!)
        val needUpdatePadding = newPadding != child.paddingBottom
        if (needUpdatePadding) {
            child.setPadding(
                child.paddingLeft,
                child.paddingTop,
                child.paddingRight,
                newPadding
            )
            child.requestLayout()
        }

        // Returns true when the padding changed or the base behaviour moved the child, so the
        // coordinator knows the child changed.
        return needUpdatePadding || result
    }

    private fun calculateBottomPadding(dependency: AppBarLayout): Int {
        // A range of 120 with top -40 gives padding 80. Fully collapsed, top equals minus the
        // range and the padding is 0.
        return dependency.totalScrollRange + dependency.top
    }
}
