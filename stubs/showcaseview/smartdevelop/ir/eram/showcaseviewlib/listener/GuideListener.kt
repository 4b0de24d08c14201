// A small replacement of the GuideView (showcase view) library for this project: told when a guide closes.
package smartdevelop.ir.eram.showcaseviewlib.listener

import android.view.View

interface GuideListener {
    /** [view] is the guide's target view. */
    fun onDismiss(view: View)
}
