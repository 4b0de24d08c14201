/*
 * Drives the club flow end to end against a stub server. The own profile's club card opens the
 * club, and its buttons lead to spending score, buying a gift, the gifts list, the score history
 * and the instructions. The file-level helpers next, list and row follow recorded intents into
 * newly built activities and wait for lists to fill; Top100AndCategoriesTest in the same package
 * uses them too. Each test creates its own server, and after the test the main page is closed and
 * the server stopped.
 */
package ir.nordetor.application.view.club

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import ir.nordetor.application.R
import ir.nordetor.application.view.club.giftbuy.GiftBuyActivity
import ir.nordetor.application.view.club.spendscore.SpendScoreActivity
import ir.nordetor.application.view.main.closeMainPage
import ir.nordetor.application.view.main.openMainPage
import ir.nordetor.application.view.main.page
import ir.nordetor.application.view.profile.UserProfileFragment
import ir.nordetor.application.view.profile.instructions.InstructionsActivity
import ir.nordetor.application.view.profile.myactivities.MyActivitiesActivity
import ir.nordetor.application.view.profile.mygifts.MyGiftsActivity
import ir.nordetor.application.view.settings.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

/** Opens the activity that [from] started last, with the app's intent. */
fun <T : Activity> next(from: Activity, type: Class<T>): T {
    // Checks the activity's own record first, then the application's, because a start may go
    // through either context. If neither recorded a start, the next line throws.
    val intent = shadowOf(from).nextStartedActivity ?: shadowOf(from.application).nextStartedActivity
    assertEquals(type.name, intent.component!!.className)
    // Replays the recorded intent, so the new activity sees the extras the app put on it.
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** The list (a layout fragment's root takes the fragment's id), laid out, once it holds count rows. */
fun Activity.list(count: Int): RecyclerView =
    (findViewById(R.id.recyclerView) ?: (this as FragmentActivity).supportFragmentManager.fragments.first().view as RecyclerView).also {
    // Falls back to the first fragment's root when the activity has no recyclerView id, which
    // needs a FragmentActivity. On every check the list is measured with unspecified specs and
    // laid out in a 1000x3000 box, so view holders exist for its rows. The wait ends when the
    // adapter count equals count.
    waitFor { it.measure(0, 0); it.layout(0, 0, 1000, 3000); it.adapter?.itemCount == count }
}

/**
 * Only positions that list() has laid out have a holder. Any other position throws on the !!
 * operator.
 */
fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

@RunWith(RobolectricTestRunner::class)
class ClubTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own server.
     */
    private val server = StubServer.startForTests()

    @After
    fun stop() {
        closeMainPage()
        server.stop()
    }

    /** The own profile's club button. */
    private fun club(): ClubActivity {
        // Opens page 1 of the main screen; the profile fragment's myActivitiesCardView1 image then
        // opens the club.
        val main = openMainPage(server, 1)
        main.page<UserProfileFragment>().requireView().findViewById<AppCompatImageView>(R.id.myActivitiesCardView1).performClick()
        return next(main, ClubActivity::class.java)
    }

    /**
     * Goes from the club to the spend-score list of three gifts, then to the gift page at
     * position, then taps buy. It returns the gift page without waiting for the server's answer,
     * so callers wait on a toast or a label.
     */
    private fun buy(club: ClubActivity, position: Int): GiftBuyActivity {
        club.findViewById<View>(R.id.payScoreButton).performClick()
        val spend = next(club, SpendScoreActivity::class.java)
        spend.list(3).row(position).performClick()
        val buy = next(spend, GiftBuyActivity::class.java)
        buy.findViewById<View>(R.id.buyButton).performClick()
        return buy
    }

    @Test
    fun club_shows_score_and_medal() {
        val club = club()
        // The score label fills after loading, so it is polled. The medal title is read only after
        // the score appears.
        waitFor { club.findViewById<TextView>(R.id.yourScoreTextView).text == "دریافتی شما 650 امتیاز" }
        assertEquals("نقره", club.findViewById<TextView>(R.id.badgeTitleTextView).text)
        club.list(3)
    }

    @Test
    fun buying_needs_enough_score() {
        val club = club()
        // The gift at position 2 costs more than the 650 points held, so the refusal toast names
        // 650 of 900.
        buy(club, 2)
        waitFor { ShadowToast.getTextOfLatestToast() == "امتیاز شما برای این هدیه کافی نیست (650 از 900)" }
        // The gift at position 0 leaves 450 on the gift page, so it costs 200.
        val buy = buy(club, 0)
        waitFor { buy.findViewById<TextView>(R.id.yourScoreTextView).text == "امتیاز شما 450" }
        assertEquals("درخواست شارژ ۱۰ هزار تومانی ثبت شد", ShadowToast.getTextOfLatestToast())
        // Below the first medal the club state has no current medal.
        buy(club, 1)
        waitFor { ShadowToast.getTextOfLatestToast() == "درخواست بسته اینترنت ثبت شد" }
        // A fresh club screen is opened to read the state after both purchases: 450 minus the 400
        // for gift 1 leaves the 50 shown, and the badge title is empty.
        val again = club()
        waitFor { again.findViewById<TextView>(R.id.yourScoreTextView).text == "دریافتی شما 50 امتیاز" }
        assertEquals("", again.findViewById<TextView>(R.id.badgeTitleTextView).text.toString())
    }

    @Test
    fun my_gifts_lists_the_bought_gift() {
        val club = club()
        buy(club, 1)
        waitFor { ShadowToast.getTextOfLatestToast() == "درخواست بسته اینترنت ثبت شد" }
        club.findViewById<View>(R.id.earnedGiftsButton).performClick()
        // After one purchase the gifts list holds two rows, and the bought gift is at position 1.
        val gifts = next(club, MyGiftsActivity::class.java).list(2)
        assertEquals("بسته اینترنت", gifts.row(1).findViewById<TextView>(R.id.titleTextView).text)
    }

    @Test
    fun score_history_comes_in_pages() {
        val club = club()
        club.findViewById<View>(R.id.scoreDetailsButton).performClick()
        // list(14) waits until the adapter holds all 14 history entries, however many loads that
        // takes. The entry at index 13 is then checked by title.
        val history = next(club, MyActivitiesActivity::class.java).list(14)
        assertEquals("ثبت نام در باشگاه", history.row(13).findViewById<TextView>(R.id.titleTextView).text)
    }

    @Test
    fun instructions_sections_fold() {
        val club = club()
        club.findViewById<View>(R.id.guideButton).performClick()
        val help = next(club, InstructionsActivity::class.java)
        // Tapping the first row folds a section: the list shrinks from 12 rows to 9, so three rows
        // sit under that header.
        help.list(12).row(0).performClick()
        help.list(9)
    }
}
