/*
 * Shows a screen of buttons that open the app's dialogs and the people list with fixed arguments,
 * so each can be tried by hand. The companion start method can launch this screen from any
 * Context, including the application context.
 */
package ir.nordetor.application.view

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.AppCompatButton

import ir.nordetor.application.R
import ir.nordetor.application.view.base.BaseActivity
import ir.nordetor.application.view.editprofile.biyab.InstallBiyabDialogFragment
import ir.nordetor.application.view.filter.FilterDialogFragment
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.group.dialog.ShareGroupDialogFragment
import ir.nordetor.application.view.home.groups.dialog.addgroup.AddGroupDialogFragment
import ir.nordetor.application.view.home.groups.dialog.addmember.GroupAddMemberDialogFragment
import ir.nordetor.application.view.homeNewCategory.showPeople.ShowPeopleActivity

import org.jetbrains.anko.internals.AnkoInternals

class TestActivity : BaseActivity(R.layout.activity_test, true) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<AppCompatButton>(R.id.contactsActivityButton).setOnClickListener {
            // Opens the people list from the application context, passing null or false for every
            // option.
            ShowPeopleActivity.start(
                applicationContext,
                null,
                false,
                null,
                false
            )
        }

        findViewById<AppCompatButton>(R.id.collectionsActivityButton).setOnClickListener { }

        findViewById<AppCompatButton>(R.id.editProfileActivityButton).setOnClickListener { }

        findViewById<AppCompatButton>(R.id.addContactDialogFragmentButton).setOnClickListener { }

        findViewById<AppCompatButton>(R.id.addGroupDialogFragmentButton).setOnClickListener {
            // Each dialog is created through its newInstance factory and shown with this
            // activity's supportFragmentManager.
            AddGroupDialogFragment.newInstance().show(supportFragmentManager)
        }

        findViewById<AppCompatButton>(R.id.requestContactMembershipDialogFragmentButton).setOnClickListener { }

        findViewById<AppCompatButton>(R.id.shareContactDialogFragmentButton).setOnClickListener { }

        findViewById<AppCompatButton>(R.id.groupAddMemberDialogFragmentButton).setOnClickListener {
            GroupAddMemberDialogFragment.newInstance("").show(supportFragmentManager)
        }

        findViewById<AppCompatButton>(R.id.skillSelectionDialogFragmentButton).setOnClickListener { }

        findViewById<AppCompatButton>(R.id.contactChooseNumberDialogFragmentButton).setOnClickListener { }

        findViewById<AppCompatButton>(R.id.incorrectInfoDialogFragmentButton).setOnClickListener { }

        findViewById<AppCompatButton>(R.id.reportDialogFragmentButton).setOnClickListener { }

        findViewById<AppCompatButton>(R.id.shareGroupDialogFragmentButton).setOnClickListener {
            ShareGroupDialogFragment.newInstance("1").show(supportFragmentManager)
        }

        findViewById<AppCompatButton>(R.id.installBiyabDialogFragmentButton).setOnClickListener {
            InstallBiyabDialogFragment.newInstance().show(supportFragmentManager)
        }

        findViewById<AppCompatButton>(R.id.filterDialogFragmentButton).setOnClickListener {
            // Offers the category, province, city and gender filters in that order, with an empty
            // insertion-ordered map as the second argument.
            FilterDialogFragment.newInstance(
                arrayListOf(
                    FilterItem.CATEGORY,
                    FilterItem.PROVINCE,
                    FilterItem.CITY,
                    FilterItem.GENDER
                ),
                linkedMapOf()
            ).show(supportFragmentManager)
        }

    }

    companion object {
        fun start(context: Context) {
            // Builds an explicit intent for this activity with no extras.
            val intent = AnkoInternals.createIntent(context, TestActivity::class.java, arrayOf())
            // Starting an activity from a context that is not an Activity, such as the application
            // context or a service, requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
