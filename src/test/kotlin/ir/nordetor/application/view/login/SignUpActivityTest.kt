/*
 * Robolectric tests of the sign-up flow against the stub server. start() clears preferences,
 * launches MainActivity with no session and builds SignUpActivity from the intent it started for a
 * result. Tests type a phone on PhoneFragment, wait for CodeFragment to show, and type the code
 * the server stored for that phone. They then check one of several outcomes: the activity finishes
 * with a token the server maps to U1001, or an alert, a toast, or the registration form and the
 * request it sends appears. waitUntil idles the main looper and sleeps between checks, so work
 * finishing off the main thread has time to post back.
 */
package ir.nordetor.application.view.login

import android.Manifest
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aminography.primeadapter.PrimeAdapter
import com.google.gson.JsonArray
import ir.nordetor.application.R
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.view.base.BaseBottomSheetDialogFragment
import ir.nordetor.application.view.component.viewpager.NonSwipeableViewPager
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import ir.nordetor.application.view.login.register.AlertRegisterDialogFragment
import ir.nordetor.application.view.login.register.RegisterFragmentDialog
import ir.nordetor.application.view.login.register.SuccessRegisterDialogFragment
import ir.nordetor.application.view.login.register.UniqueSkillSelectionDialogFragment
import ir.nordetor.application.view.main.MainActivity
import ir.nordetor.application.view.main.closeMainPage
import ir.nordetor.application.view.main.startMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class SignUpActivityTest {
    /**
     * Each test instance starts its own stub server, and stop() shuts it down.
     */
    private val server = StubServer.startForTests()

    @After
    fun stop() {
        closeMainPage()
        server.stop()
    }

    /**
     * Set by start(). The sign-in test hands SignUpActivity's result back to this activity.
     */
    private lateinit var main: MainActivity

    /** MainActivity started with no session, as the launcher does: it starts SignUpActivity for a result. */
    private fun start(): SignUpActivity {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS)
        // clear() drops any session left by another test, so MainActivity starts with no user.
        // Offline data is marked valid, as openMainPage also does.
        PreferenceManager.getInstance(app).apply { clear(); isOfflineDataValid = true }
        main = startMain()
        // Consumes the start MainActivity made. The request-code check ties it to
        // SignUpActivity.REQUEST_CODE, which the result later routes back by.
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(SignUpActivity.REQUEST_CODE, started.requestCode)
        return Robolectric.buildActivity(SignUpActivity::class.java, started.intent).setup().get()
    }

    /**
     * Up to 1000 rounds of idling the main looper, checking, and sleeping 20 ms: about 20 seconds
     * of sleep before fail. It returns as soon as done() holds after an idle.
     */
    private fun waitUntil(done: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    /**
     * last() picks the most recently added matching fragment and throws if there is none.
     */
    private inline fun <reified T> SignUpActivity.fragment(): T =
        supportFragmentManager.fragments.filterIsInstance<T>().last()

    private fun SignUpActivity.enterPhone(phone: String) {
        val view = fragment<PhoneFragment>().requireView()
        // The rules box is ticked before the click, because unticked rules keep the flow on the
        // phone tab.
        view.findViewById<CheckBox>(R.id.checkBoxRules).isChecked = true
        view.findViewById<EditText>(R.id.phoneEditText).setText(phone)
        view.findViewById<View>(R.id.nextButtonCardView).performClick()
    }

    /** The phone tab, then the code the server sent (or the given one) typed on the code tab. */
    private fun SignUpActivity.signIn(phone: String, code: String? = null) {
        enterPhone(phone)
        val codeFragment = fragment<CodeFragment>()
        // CodeFragment is already added but hidden. It shows only after the phone step succeeds;
        // the invalid-input test checks that it stays hidden otherwise.
        waitUntil { !codeFragment.isHidden }
        assertEquals("کد تایید به شماره $phone ارسال شد", toast())
        codeFragment.requireView().findViewById<EditText>(R.id.codeEditText)
            .setText(code ?: server.state.codes.getValue(phone))
    }

    /**
     * A depth-first search of the view tree for the first TextView whose text equals the given
     * string exactly; it returns null when none matches.
     */
    private fun View.find(text: String): View? = when {
        this is TextView && this.text == text -> this
        this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).find(text) }.firstOrNull()
        else -> null
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun known_phone_and_its_code_sign_in_and_land_on_home() {
        val activity = start()
        activity.signIn("09121234567")
        waitUntil { activity.isFinishing }
        val pref = PreferenceManager.getInstance(RuntimeEnvironment.getApplication())
        // The stored token carries a Bearer prefix. Stripping it gives the raw token, which the
        // stub server's token map resolves to the user code.
        assertEquals("U1001", server.state.tokens[pref.accessToken!!.removePrefix("Bearer ")])
        // Robolectric doesn't deliver activity results by itself, so SignUpActivity's result code
        // and intent are handed to MainActivity. MainActivity must then build its five pages and
        // show Home.
        shadowOf(main).receiveResult(activity.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        val pager = main.findViewById<NonSwipeableViewPager>(R.id.viewPager)
        waitUntil { pager.adapter?.count == 5 && pager.currentItem == MainActivity.HOME_PAGE }
    }

    @Test
    fun phone_without_its_leading_zero_signs_in_a_user_without_roles() {
        // Giving this user an empty roles array checks that sign-in still succeeds without roles.
        server.state.userByMobile("09121234567")!!.add("roles", JsonArray())
        val activity = start()
        // A nine-digit number without the leading zero. The toast shows that 09121234567 was sent,
        // so the leading zero was put back.
        activity.enterPhone("9121234567")
        val codeFragment = activity.fragment<CodeFragment>()
        waitUntil { !codeFragment.isHidden }
        assertEquals("کد تایید به شماره 09121234567 ارسال شد", toast())
        codeFragment.requireView().findViewById<EditText>(R.id.codeEditText).setText(server.state.codes.getValue("09121234567"))
        waitUntil { activity.isFinishing }
        val pref = PreferenceManager.getInstance(RuntimeEnvironment.getApplication())
        assertEquals("U1001", server.state.tokens[pref.accessToken!!.removePrefix("Bearer ")])
    }

    @Test
    fun wrong_code_shows_the_server_message() {
        val activity = start()
        // 0000 is a code the server didn't send, so verification must fail and the activity must
        // stay open.
        activity.signIn("09121234567", "0000")
        waitUntil { toast() == "کد تایید اشتباه است" }
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun invalid_phone_or_unticked_rules_stay_on_the_phone_tab() {
        val activity = start()
        // Seven digits are too short. The toast is read without waiting, so this check happens
        // directly on the click.
        activity.enterPhone("0912345")
        assertEquals("شماره صحیح نمی باشد", toast())
        val view = activity.fragment<PhoneFragment>().requireView()
        view.findViewById<CheckBox>(R.id.checkBoxRules).isChecked = false
        view.findViewById<EditText>(R.id.phoneEditText).setText("09121234567")
        view.findViewById<View>(R.id.nextButtonCardView).performClick()
        assertEquals("لطفا قوانین را تایید نمایید", toast())
        // Idling first lets any posted fragment transaction run, so isHidden reflects the settled
        // state.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.fragment<CodeFragment>().isHidden)
    }

    @Test
    fun inactive_account_gets_the_alert_with_the_server_description() {
        val activity = start()
        // The test expects the server to report this phone's account as not yet active.
        activity.signIn("09351112233")
        waitUntil { activity.supportFragmentManager.fragments.any { it is AlertRegisterDialogFragment } }
        val alert = activity.fragment<AlertRegisterDialogFragment>()
        assertEquals("حساب شما هنوز فعال نشده است", alert.rootView.findViewById<TextView>(R.id.txtAlert).text)
        alert.rootView.findViewById<View>(R.id.okButtonInDialogSuccessRegister).performClick()
        // Checked without waiting, so pressing OK finishes SignUpActivity directly.
        assertTrue(activity.isFinishing)
    }

    /** Opens the list sheet with a click on [host] and taps its row titled [title]. */
    private fun SignUpActivity.pick(host: View, title: String) {
        host.performClick()
        lateinit var adapter: PrimeAdapter
        waitUntil {
            val sheet = supportFragmentManager.fragments.filterIsInstance<BaseBottomSheetDialogFragment>().lastOrNull()
            // The adapter is read from the newest bottom sheet's list. Until the sheet, its view
            // or its adapter exists, the lambda returns false and the wait goes on; it then also
            // waits for at least one row.
            adapter = (sheet?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter ?: return@waitUntil false) as PrimeAdapter
            adapter.itemCount > 0
        }
        // The first row with a matching title goes to the adapter's click callback, the path a tap
        // takes. first() throws if no row has that title.
        adapter.onItemClick((0 until adapter.itemCount).map { adapter.getItem(it) as ItemListDataHolder }.first { it.title == title })
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun unknown_phone_opens_the_form_which_checks_and_sends_the_request() {
        val activity = start()
        activity.signIn("09199876543")
        waitUntil { activity.supportFragmentManager.fragments.any { it is RegisterFragmentDialog } }
        val form = activity.fragment<RegisterFragmentDialog>().rootView
        // The form opens with the first name already filled in. Clearing it next exercises the
        // empty-name check.
        assertEquals("مریم", form.findViewById<EditText>(R.id.firstNameEditText).text.toString())

        form.findViewById<EditText>(R.id.firstNameEditText).setText("")
        form.findViewById<View>(R.id.btnSingUp).performClick()
        waitUntil { toast() == "نام خود را وارد کنید" }

        form.findViewById<EditText>(R.id.firstNameEditText).setText("محمدرضا")
        // The introducer field takes another user's phone; it later shows up as introducer in the
        // sent request.
        form.findViewById<EditText>(R.id.introducePhoneNumberEditText).setText("09121234567")
        form.findViewById<View>(R.id.btnSingUp).performClick()
        // With a name and introducer set, the next check to fail is the missing province.
        waitUntil { toast() == "استان انتخاب نشده است" }
        activity.pick(form.findViewById(R.id.provinceTextViewRegister), "اصفهان")
        // The city list is opened only after the province is picked, and the same title is chosen
        // there.
        activity.pick(form.findViewById(R.id.cityTextView), "اصفهان")
        form.findViewById<View>(R.id.skillSelectionButton).performClick()
        waitUntil { activity.supportFragmentManager.fragments.any { it is UniqueSkillSelectionDialogFragment } }
        val skills = activity.fragment<UniqueSkillSelectionDialogFragment>().rootView
        // The categories must load before searching, or the search would filter an empty list.
        waitUntil { skills.findViewById<RecyclerView>(R.id.categoriesRecyc).adapter?.itemCount ?: 0 > 0 }
        skills.findViewById<EditText>(R.id.searchEditText).setText("لوله کشی")
        waitUntil { skills.find("لوله کشی") != null }
        (skills.find("لوله کشی")!!.parent as View).performClick()
        form.findViewById<View>(R.id.btnSingUp).performClick()

        // The success dialog is a child of the register dialog, so it is looked up in that
        // fragment's own manager.
        waitUntil { activity.fragment<RegisterFragmentDialog>().childFragmentManager.fragments.any { it is SuccessRegisterDialogFragment } }
        // single() fails unless exactly one registration reached the server.
        val sent = server.state.registrations.single()
        assertEquals("محمدرضا", sent.get("name").asString)
        assertEquals("09199876543", sent.get("registerPhone").asString)
        assertEquals("09121234567", sent.get("introducer").asString)
        val address = sent.getAsJsonArray("address")[0].asJsonObject
        assertEquals("4", address.get("province_id").asString)
        assertEquals("301", address.get("city_abadi_id").asString)
        // A single skill tap yields both ids, in this order.
        assertEquals(listOf("22", "12"), sent.getAsJsonArray("arzyabi").map { it.asString })
    }
}
