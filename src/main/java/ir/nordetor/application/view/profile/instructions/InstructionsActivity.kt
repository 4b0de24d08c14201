/*
 * Activity that hosts an InstructionsFragment declared in its layout. Its toolbar is set as the
 * action bar and titled from a string resource. start can launch it from any Context, and it adds
 * FLAG_ACTIVITY_NEW_TASK so that a context which is not an activity can start it.
 */
package ir.nordetor.application.view.profile.instructions

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar

import ir.nordetor.application.R
import ir.nordetor.application.view.base.BaseActivity

import org.jetbrains.anko.internals.AnkoInternals

class InstructionsActivity : BaseActivity(R.layout.activity_instructions, true) {

    private var fragment: InstructionsFragment? = null

    companion object {

        fun start(context: Context) {
            with(AnkoInternals.createIntent(context, InstructionsActivity::class.java, arrayOf())) {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(this)
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        with(findViewById<AppCompatTextView>(R.id.toolbarTitleTextView)) {
            text = getString(R.string.title_activity_guide)
        }

        // The cast throws if no fragment is found with that id or if the one found is not an
        // InstructionsFragment.
        fragment = supportFragmentManager.findFragmentById(R.id.fragment_instructions) as InstructionsFragment
    }
}
