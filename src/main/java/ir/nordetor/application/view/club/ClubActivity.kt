/*
 * Club screen host. It installs the toolbar and sets its title, and opens InstructionsActivity
 * when the guide button is clicked. It also keeps the ClubFragment declared in its layout. The
 * companion start method launches the screen from any Context.
 */
package ir.nordetor.application.view.club

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView

import ir.nordetor.application.R
import ir.nordetor.application.view.base.BaseActivity
import ir.nordetor.application.view.profile.instructions.InstructionsActivity

class ClubActivity : BaseActivity(R.layout.activity_club, true) {

    private lateinit var fragment: ClubFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // set up action bar
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<AppCompatTextView>(R.id.toolbarTitleTextView).text =
                getString(R.string.title_activity_club)

        findViewById<AppCompatButton>(R.id.guideButton).setOnClickListener {
            InstructionsActivity.start(this)
        }
        // The cast throws if R.id.fragment_club holds no ClubFragment, so the layout must declare
        // one there.
        fragment = supportFragmentManager.findFragmentById(R.id.fragment_club) as ClubFragment

    }

    companion object {
        fun start(context: Context) = context.startActivity(Intent(context, ClubActivity::class.java).apply {
            // FLAG_ACTIVITY_NEW_TASK lets a Context that is not an Activity, such as the
            // application context, start this screen.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        })
    }
}
