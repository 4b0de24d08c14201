/*
 * Opens the spend score screen. start launches it with no extras. onCreate sets the toolbar and
 * its title and keeps the fragment declared in the layout, which does its own loading.
 */
package ir.nordetor.application.view.club.spendscore

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar

import ir.nordetor.application.R
import ir.nordetor.application.view.base.BaseActivity

import org.jetbrains.anko.internals.AnkoInternals

class SpendScoreActivity : BaseActivity(R.layout.activity_spend_score, true) {
    private lateinit var fragment: SpendScoreFragment

    companion object {

        fun start(context: Context) {
            val intent: Intent = AnkoInternals.createIntent(context, SpendScoreActivity::class.java, arrayOf())
            // NEW_TASK allows launching from a non-activity Context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        findViewById<AppCompatTextView>(R.id.toolbarTitleTextView).text = getString(R.string.title_activity_spend_score)


        // The cast fails if the layout places another fragment type under this id.
        fragment = supportFragmentManager.findFragmentById(R.id.fragment_spend_score) as SpendScoreFragment
    }

}
