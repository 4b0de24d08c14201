package ir.nordetor.application.view.login

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aminography.primeadapter.PrimeAdapter
import ir.nordetor.application.R
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.view.base.BaseBottomSheetDialogFragment
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import ir.nordetor.application.view.login.register.AlertRegisterDialogFragment
import ir.nordetor.application.view.login.register.RegisterFragmentDialog
import ir.nordetor.application.view.login.register.SuccessRegisterDialogFragment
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
    private val server = StubServer.startForTests()

    @After
    fun stop() = server.stop()

    /** Started the way MainActivity starts it: SignUpActivity.start(activity), request code 19. */
    private fun start(): SignUpActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        SignUpActivity.start(host)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(19, started.requestCode)
        return Robolectric.buildActivity(SignUpActivity::class.java, started.intent).setup().get()
    }

    private fun waitUntil(done: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    private inline fun <reified T> SignUpActivity.fragment(): T =
        supportFragmentManager.fragments.filterIsInstance<T>().last()

    private fun SignUpActivity.enterPhone(phone: String) {
        val view = fragment<PhoneFragment>().requireView()
        view.findViewById<CheckBox>(R.id.checkBoxRules).isChecked = true
        view.findViewById<EditText>(R.id.phoneEditText).setText(phone)
        view.findViewById<View>(R.id.nextButtonCardView).performClick()
    }

    /** The phone tab, then the code the server sent (or the given one) typed on the code tab. */
    private fun SignUpActivity.signIn(phone: String, code: String? = null) {
        enterPhone(phone)
        val codeFragment = fragment<CodeFragment>()
        waitUntil { !codeFragment.isHidden }
        codeFragment.requireView().findViewById<EditText>(R.id.codeEditText)
            .setText(code ?: server.state.codes.getValue(phone))
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun known_phone_and_its_code_sign_in() {
        val activity = start()
        activity.signIn("09121234567")
        waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val pref = PreferenceManager.getInstance(RuntimeEnvironment.getApplication())
        assertTrue(pref.isLogin)
        assertEquals("U1001", pref.userCode)
        assertEquals("U1001", server.state.tokens[pref.accessToken!!.removePrefix("Bearer ")])
    }

    @Test
    fun wrong_code_shows_the_server_message() {
        val activity = start()
        activity.signIn("09121234567", "0000")
        waitUntil { toast() == "کد تایید اشتباه است" }
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun invalid_phone_or_unticked_rules_stay_on_the_phone_tab() {
        val activity = start()
        activity.enterPhone("0912345")
        assertEquals("شماره صحیح نمی باشد", toast())
        val view = activity.fragment<PhoneFragment>().requireView()
        view.findViewById<CheckBox>(R.id.checkBoxRules).isChecked = false
        view.findViewById<EditText>(R.id.phoneEditText).setText("09121234567")
        view.findViewById<View>(R.id.nextButtonCardView).performClick()
        assertEquals("لطفا قوانین را تایید نمایید", toast())
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.fragment<CodeFragment>().isHidden)
    }

    @Test
    fun inactive_account_gets_the_alert_with_the_server_description() {
        val activity = start()
        activity.signIn("09351112233")
        waitUntil { activity.supportFragmentManager.fragments.any { it is AlertRegisterDialogFragment } }
        val alert = activity.fragment<AlertRegisterDialogFragment>()
        assertEquals("حساب شما هنوز فعال نشده است", alert.rootView.findViewById<TextView>(R.id.txtAlert).text)
        alert.rootView.findViewById<View>(R.id.okButtonInDialogSuccessRegister).performClick()
        assertTrue(activity.isFinishing)
    }

    /** Opens the list sheet with a click on [host] and taps its row titled [title]. */
    private fun SignUpActivity.pick(host: View, title: String) {
        host.performClick()
        lateinit var adapter: PrimeAdapter
        waitUntil {
            val sheet = supportFragmentManager.fragments.filterIsInstance<BaseBottomSheetDialogFragment>().lastOrNull()
            adapter = (sheet?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter ?: return@waitUntil false) as PrimeAdapter
            adapter.itemCount > 0
        }
        adapter.onItemClick((0 until adapter.itemCount).map { adapter.getItem(it) as ItemListDataHolder }.first { it.title == title })
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun unknown_phone_opens_the_form_which_checks_and_sends_the_request() {
        val activity = start()
        activity.signIn("09199876543")
        waitUntil { activity.supportFragmentManager.fragments.any { it is RegisterFragmentDialog } }
        val form = activity.fragment<RegisterFragmentDialog>().rootView
        assertEquals("مریم", form.findViewById<EditText>(R.id.firstNameEditText).text.toString())

        form.findViewById<EditText>(R.id.firstNameEditText).setText("")
        form.findViewById<View>(R.id.btnSingUp).performClick()
        waitUntil { toast() == "نام خود را وارد کنید" }

        form.findViewById<EditText>(R.id.firstNameEditText).setText("محمدرضا")
        form.findViewById<EditText>(R.id.introducePhoneNumberEditText).setText("09121234567")
        form.findViewById<View>(R.id.btnSingUp).performClick()
        waitUntil { toast() == "استان انتخاب نشده است" }
        activity.pick(form.findViewById(R.id.provinceTextViewRegister), "اصفهان")
        activity.pick(form.findViewById(R.id.cityTextView), "اصفهان")
        form.findViewById<View>(R.id.btnSingUp).performClick()

        waitUntil { activity.fragment<RegisterFragmentDialog>().childFragmentManager.fragments.any { it is SuccessRegisterDialogFragment } }
        val sent = server.state.registrations.single()
        assertEquals("محمدرضا", sent.get("name").asString)
        assertEquals("09199876543", sent.get("registerPhone").asString)
        assertEquals("09121234567", sent.get("introducer").asString)
        val address = sent.getAsJsonArray("address")[0].asJsonObject
        assertEquals("4", address.get("province_id").asString)
        assertEquals("301", address.get("city_abadi_id").asString)
        assertEquals(listOf("22"), sent.getAsJsonArray("arzyabi").map { it.asString })
    }
}
