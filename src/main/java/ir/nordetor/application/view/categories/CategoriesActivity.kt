/*
 * Hosts the categories screen, sets its toolbar and title, and keeps a handle on the
 * CategoriesFragment that its layout declares.
 */
package ir.nordetor.application.view.categories

import android.content.Context
import android.os.Bundle

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar

import ir.nordetor.application.R
import ir.nordetor.application.view.base.BaseActivity

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask

class CategoriesActivity :
    BaseActivity(R.layout.activity_categories, true) {

    private lateinit var fragment: CategoriesFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        findViewById<AppCompatTextView>(R.id.toolbarTitleTextView).text = getString(R.string.title_activity_categories)

        // The cast throws if the layout's fragment with this id is not a CategoriesFragment.
        fragment = supportFragmentManager.findFragmentById(R.id.fragment_categories) as CategoriesFragment

    }

    companion object {

        fun start(context: Context) {
            // The new-task flag lets this start from a context that is not an activity.
            context.startActivity(context.intentFor<CategoriesActivity>().newTask())
        }

    }

}
