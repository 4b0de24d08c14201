/*
 * Robolectric tests of a person's profile: P1003, reached as U1001's favourite through
 * openFavouriteProfile against a fresh StubServer. person reads P1003's JSON from the server state
 * each time it is used, so assertions see the writes the app made through the stub. page<T> finds
 * tab fragments among the children of PersonProfileFragment, and rows and row reach their lists
 * and bound rows. The tests cover the fields shown, posting, replying to, liking and reporting
 * comments, skill votes, a collection removed after its undo delay, reports of wrong information,
 * and toggling the favourite.
 */
package ir.nordetor.application.view.profile

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import ir.nordetor.application.R
import ir.nordetor.application.view.main.closeMainPage
import ir.nordetor.application.view.profile.collections.ProfileCollectionsFragment
import ir.nordetor.application.view.profile.comments.ProfileCommentsFragment
import ir.nordetor.application.view.profile.dialog.incorrectinfo.IncorrectInfoDialogFragment
import ir.nordetor.application.view.profile.dialog.report.ReportCommentDialogFragment
import ir.nordetor.application.view.profile.skills.ProfileSkillsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import stubs.server.str
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PersonProfileTest {
    private val server = StubServer.startForTests()
    /**
     * Fails with !! if the server state has no P1003.
     */
    private val person get() = server.state.person("P1003")!!

    @After
    fun stop() {
        closeMainPage()
        server.stop()
    }

    private fun open() = openFavouriteProfile(server)

    /**
     * Tab pages are child fragments of PersonProfileFragment, so they are searched for there and
     * not in the activity's own manager.
     */
    private inline fun <reified T : Fragment> ProfileActivity.page(): T =
        supportFragmentManager.fragments.first { it is PersonProfileFragment }.childFragmentManager.fragments.first { it is T } as T

    private fun Fragment.rows(): RecyclerView = requireView().findViewById(R.id.recyclerView)

    /**
     * The !! requires that position to be bound to a view holder already.
     */
    private fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun profile_shows_the_person() {
        val activity = open()
        assertEquals("محمد کریمی", activity.view<TextView>(R.id.fullNameTextView).text.toString())
        assertEquals("اصفهان", activity.view<TextView>(R.id.provinceTextView1).text.toString())
        assertEquals("09131231234", activity.view<TextView>(R.id.phoneNumberTextView).text.toString())
        val skills = activity.page<ProfileSkillsFragment>().rows()
        waitFor { skills.adapter!!.itemCount == 2 }
        // The social id shows its logo (placeholder here) and a tap opens its value.
        val social = activity.supportFragmentManager.fragments.first { it is PersonProfileFragment }.rows()
        waitFor { social.childCount == 1 }
        assertEquals(View.VISIBLE, social.getChildAt(0).findViewById<View>(R.id.imageView).visibility)
        social.getChildAt(0).performClick()
        // Started activities that are not ACTION_VIEW are consumed and skipped until the link
        // appears.
        val opened = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }
        assertEquals(Uri.parse("https://t.me/karimi_fanni"), opened.data)
        // A parent narrower than the list's cap keeps its width.
        social.measure(View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        assertEquals(1, social.measuredWidth)
    }

    @Test
    fun comment_is_posted_and_an_empty_one_is_refused() {
        val activity = open()
        activity.view<View>(R.id.sendCardView).performClick()
        // The empty comment is refused with a toast, before anything is sent.
        assertEquals("متن نظر خالی است!", ShadowToast.getTextOfLatestToast())

        activity.view<EditText>(R.id.commentEditText).setText("بسیار خوش برخورد")
        activity.view<View>(R.id.sendCardView).performClick()
        val comments = activity.page<ProfileCommentsFragment>().rows()
        // The existing comment plus the new one make two.
        waitFor { comments.adapter!!.itemCount == 2 }
        assertEquals("بسیار خوش برخورد", server.state.objects(person.getAsJsonArray("comments")).last().str("text"))
    }

    @Test
    fun reply_and_like_a_comment() {
        val activity = open()
        val comments = activity.page<ProfileCommentsFragment>().rows()
        waitFor { comments.adapter!!.itemCount == 1 }
        comments.row(0).findViewById<View>(R.id.plusImageView).performClick()
        waitFor { comments.row(0).findViewById<TextView>(R.id.scoreTextView).text == "1" }

        comments.row(0).findViewById<View>(R.id.replyImageView).performClick()
        // The 200 ms step moves the looper's clock further on each round. Tag 1 matches the
        // parent_id "1" checked below.
        waitFor(Duration.ofMillis(200)) { activity.view<TextView>(R.id.commentReplyTextView).tag == 1 }
        activity.view<EditText>(R.id.commentEditText).setText("موافقم")
        activity.view<View>(R.id.sendCardView).performClick()
        waitFor { comments.adapter!!.itemCount == 2 }
        assertEquals("1", server.state.objects(person.getAsJsonArray("comments")).last().str("parent_id"))

        // Newest first: the reply comes before its comment, and a second reply reloads the list.
        person.getAsJsonArray("comments").run { add(remove(0)) }
        comments.row(0).findViewById<View>(R.id.replyImageView).performClick()
        waitFor(Duration.ofMillis(200)) { activity.view<TextView>(R.id.commentReplyTextView).tag == 1 }
        activity.view<EditText>(R.id.commentEditText).setText("من هم")
        activity.view<View>(R.id.sendCardView).performClick()
        waitFor { comments.adapter!!.itemCount == 3 }
    }

    @Test
    fun skill_vote_counts() {
        val skills = open().page<ProfileSkillsFragment>().rows()
        waitFor { skills.adapter!!.itemCount == 2 }
        skills.row(0).findViewById<View>(R.id.plusImageView).performClick()
        waitFor { skills.row(0).findViewById<TextView>(R.id.scoreTextView).text.toString() == "1" }
    }

    @Test
    fun collection_marked_never_goes_after_the_undo_time() {
        val collections = open().page<ProfileCollectionsFragment>().rows()
        waitFor { collections.adapter!!.itemCount == 1 }
        collections.row(0).findViewById<TextView>(R.id.neverBeTextView).performClick()
        // Right after the tap, the relation is still on the server.
        assertEquals(1, person.getAsJsonArray("relations").size())
        // The 500 ms step moves the clock past the undo delay; after that, the relation is gone
        // from the server and the list is empty.
        waitFor(Duration.ofMillis(500)) { collections.adapter!!.itemCount == 0 }
        assertEquals(0, person.getAsJsonArray("relations").size())
    }

    @Test
    fun wrong_information_is_reported() {
        val activity = open()
        activity.view<View>(R.id.speakerCardView).performClick()
        waitFor { activity.supportFragmentManager.fragments.any { it is IncorrectInfoDialogFragment } }
        val dialog = activity.supportFragmentManager.fragments.first { it is IncorrectInfoDialogFragment } as IncorrectInfoDialogFragment
        dialog.requireView().findViewById<TextView>(R.id.sendButton).performClick()
        // Sending with every field empty shows a toast.
        assertEquals("حداقل یک مورد را وارد کنید", ShadowToast.getTextOfLatestToast())
        dialog.requireView().findViewById<EditText>(R.id.mobileEditText).setText("09130000000")
        dialog.requireView().findViewById<TextView>(R.id.sendButton).performClick()
        // information_reports may be absent until the first report, so the safe call keeps the
        // wait from throwing.
        waitFor { person.getAsJsonArray("information_reports")?.size() == 1 }
        assertEquals("09130000000", person.getAsJsonArray("information_reports")[0].asJsonObject.str("mobile"))
    }
    @Test
    fun favourite_toggles_on_the_server() {
        val activity = open()
        activity.view<View>(R.id.starCardView).performClick()
        // P1003 is already a favourite, so the first tap removes it.
        waitFor { ShadowToast.getTextOfLatestToast() == "از افراد منتخب حذف شد" }
        assertEquals(0, stubs.server.favoritesOf(server.state, "U1001").size())
        activity.view<View>(R.id.starCardView).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "به افراد منتخب افزوده شد" }
        assertEquals(listOf("P1003"), stubs.server.favoritesOf(server.state, "U1001").map { it.asString })
    }

    @Test
    fun comment_is_reported() {
        val activity = open()
        val comments = activity.page<ProfileCommentsFragment>().rows()
        waitFor { comments.adapter!!.itemCount == 1 }
        comments.row(0).findViewById<View>(R.id.speakerImageView).performClick()
        // Running the main looper once lets the report dialog attach before page<T> looks it up
        // among the profile's child fragments.
        ShadowLooper.idleMainLooper()
        val reasons = activity.page<ReportCommentDialogFragment>().requireView()
        reasons.findViewById<View>(R.id.sendButton).performClick()
        assertEquals("یک مورد را انتخاب کنید", ShadowToast.getTextOfLatestToast())
        val rows = reasons.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { rows.childCount == 3 }
        // The radio button is marked pressed before the click, as a real touch would leave it.
        rows.getChildAt(2).findViewById<android.widget.RadioButton>(R.id.radioButton).apply { isPressed = true; performClick() }
        reasons.findViewById<View>(R.id.sendButton).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "گزارش شما ثبت شد" }
        val report = person.getAsJsonArray("comments")[0].asJsonObject.getAsJsonArray("reports")[0].asJsonObject
        // Row index 2, the third reason, is stored as report_id 3.
        assertEquals(3, report.get("report_id").asInt)
    }
}
