/*
 * Hosts the gifts fragment that is inflated from its layout. onCreate installs the toolbar as the
 * action bar, sets the toolbar title and looks up the fragment by id. start opens the screen from
 * any context.
 */
package ir.nordetor.application.view.profile.mygifts

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.AppCompatTextView

import ir.nordetor.application.R
import ir.nordetor.application.view.base.BaseActivity

class MyGiftsActivity : BaseActivity(R.layout.activity_my_gifts, true) {

    private lateinit var fragment: MyGiftsFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<AppCompatTextView>(R.id.toolbarTitleTextView).text =
            getString(R.string.title_activity_my_gifts)

        // If the layout has no fragment with this id, or holds another type, the cast fails and
        // onCreate throws.
        fragment = supportFragmentManager.findFragmentById(R.id.fragment_my_gifts) as MyGiftsFragment
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MyGiftsActivity::class.java).apply {
                // NEW_TASK lets start be called with a non-activity context, such as the
                // application context.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }
    }
}
