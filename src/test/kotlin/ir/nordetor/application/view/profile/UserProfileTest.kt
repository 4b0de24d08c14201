/*
 * Opens main page 1 against a fresh StubServer, waits until the profile shows the signed-in user's
 * full name and a one-item skill list, then checks the skill text of the first row; @After closes
 * the main page before stopping the server.
 */
package ir.nordetor.application.view.profile

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ir.nordetor.application.R
import ir.nordetor.application.view.main.closeMainPage
import ir.nordetor.application.view.main.openMainPage
import ir.nordetor.application.view.main.page
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserProfileTest {
    private val server = stubs.server.StubServer.startForTests()

    @After
    fun stop() {
        closeMainPage()
        server.stop()
    }

    @Test
    fun own_profile_shows_the_signed_in_user_and_skills() {
        val page = openMainPage(server, 1).page<UserProfileFragment>().requireView()
        waitFor { page.findViewById<TextView>(R.id.fullNameTextView).text.toString() == "علی رضایی" }
        val skills = page.findViewById<RecyclerView>(R.id.userRecyclerView)
        waitFor { skills.adapter?.itemCount == 1 }
        // Without a measure and layout pass the RecyclerView has bound no rows, so
        // findViewHolderForAdapterPosition(0) would return null and the !! would throw.
        skills.measure(0, 0); skills.layout(0, 0, 1000, 1000)
        assertEquals("برنامه نویسی", skills.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.skillTextView).text)
    }
}
