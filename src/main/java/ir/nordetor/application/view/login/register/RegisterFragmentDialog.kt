/*
 * Shows a full-screen registration dialog that is prefilled from a signup response and then lets
 * the user edit name, gender, referrer phone, province and city, skills and contact rows before
 * sending. The response and phone arrive as fragment arguments, and onInitViews fills the form
 * from them before it attaches the listeners, so the prefill does not trigger those listeners.
 * Province, city, gender and social-network pickers are bottom sheets that report back through
 * onBottomSheetItemClicked. Picked values go into view tags. Skills live in an activity-scoped
 * shared list that feeds the adapter. On sign-up, passCondition checks the views in a fixed order,
 * and newDataForSendToServer reads them back into a PostRegisterDC that is sent on an IO
 * dispatcher.
 */
package ir.nordetor.application.view.login.register

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.button.MaterialButton
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.login.register.PostRegisterDC
import ir.nordetor.application.model.remote.login.register.RegisterResponseDC
import ir.nordetor.application.tools.extension.BuildConfigUtils
import ir.nordetor.application.tools.extension.adjustFontSize
import ir.nordetor.application.tools.extension.goneWidget
import ir.nordetor.application.tools.extension.hideWidget
import ir.nordetor.application.tools.extension.launch
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.tools.extension.showWidget
import ir.nordetor.application.tools.extension.startRotationYAnimation
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.view.base.BaseDialogFragment
import ir.nordetor.application.view.component.MaxHeightRecyclerView
import ir.nordetor.application.view.component.progressdialog.ProgressDialogManager
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.callback.IItemListBottomSheetDialogFragmentCallback
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import ir.nordetor.application.view.filter.bottomsheet.gender.GenderListBottomSheetDialogFragment
import ir.nordetor.application.view.filter.bottomsheet.province.ProvinceListBottomSheetDialogFragment
import ir.nordetor.application.view.filter.bottomsheet.socialnetwork.SocialNetworkListBottomSheetDialogFragment
import ir.nordetor.application.view.login.register.adapter.NUniqueSkillsAdapter
import ir.nordetor.application.view.login.register.model.RegisterRepo
import ir.nordetor.application.view.login.register.viewmodel.RegisterViewModel
import ir.nordetor.application.view.login.register.viewmodel.RegisterViewModelFactory
import ir.nordetor.application.view.login.register.viewmodel.SharedViewModel
import ir.nordetor.application.view.people.dialog.skillselection.ISkillSelectionDialogFragmentCallback
import ir.nordetor.application.view.profile.ContactType
import kotlinx.coroutines.Dispatchers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Dialog fragment that owns the registration form and is the callback target for every picker
 * bottom sheet it opens.
 */
@Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
class RegisterFragmentDialog : BaseDialogFragment(R.layout.fragment_register),
    IItemListBottomSheetDialogFragmentCallback {

    /**
     * Activity-scoped, so this skill list is shared with any other fragment of the same activity
     * that asks for SharedViewModel; it is the single source the adapter and the request body read
     * from.
     */
    private val sharedViewModel: SharedViewModel by activityViewModels()

    /**
     * Signup response from the arguments, kept after prefill because the contact-row remove
     * handlers, the social text watcher and getData all go back to it.
     */
    private var data: RegisterResponseDC? = null
    private var clientPhone: String? = null
    lateinit var progressBar: ProgressDialogManager

    /**
     * Counts of extra contact rows currently in each container, prefilled rows included: each add
     * increments the count and each remove button decrements it, and the add buttons compare
     * against these counts to cap the number of rows.
     */
    var emailCount: Int = 0
    var phoneCount: Int = 0
    var socialCount: Int = 0

    private lateinit var registerViewModel: RegisterViewModel
    private lateinit var nUniqueSkillsAdapter: NUniqueSkillsAdapter
    private var callback: ISkillSelectionDialogFragmentCallback? = null
    /**
     * Counts back presses within a two-second window; see onBackPressed.
     */
    private var backFlag = 0

    /**
     * Builds the form in a set order: the view model and window first, then arguments and prefill,
     * then the listeners, so values set during prefill do not fire the switch listener.
     */
    override fun onInitViews(rootView: View) {
        registerViewModel = ViewModelProvider(
            this,
            RegisterViewModelFactory(RegisterRepo())
        )[RegisterViewModel::class.java]
        initWindow()
        val introducePhoneNumberTitle =
            rootView.findViewById<AppCompatTextView>(R.id.introducePhoneNumberTitle)
        introducePhoneNumberTitle.text = "شماره همراه معرف (کاربر هم‌افزا)"
        progressBar = ProgressDialogManager.getInstance(requireActivity())

        // Opens a child dialog over this one right away; using childFragmentManager ties it to
        // this dialog's lifecycle.
        GoToRegisterDialogFragment.newInstance().show(childFragmentManager)

        val logoIV = rootView.findViewById<ImageView>(R.id.signUpLogo)
        logoIV.startRotationYAnimation(15000)

        val phoneNumberStar = rootView.findViewById<View>(R.id.includeContacts)
            .findViewById<AppCompatTextView>(R.id.phoneNumberStar)
        // Hides the required-field marker on the main phone row, because the user's own phone is
        // shown read-only and is always sent.
        requireContext().hideWidget(phoneNumberStar)

        arguments?.apply {
            data = getSerializable("send_data_from_signup_to_register") as? RegisterResponseDC
            clientPhone = getString("send_phone_number_from_signup_to_register")
        }

        // Both arguments must be present and of the right type; a fragment built without
        // newInstance fails here with a null-pointer exception.
        setUserData(data!!, clientPhone!!)
        // Runs after setUserData so it sees the prefilled name fields.
        checkAlertVisibility()
        rootView.findViewById<AppCompatEditText>(R.id.genderEditText).setOnClickListener {
            GenderListBottomSheetDialogFragment.newInstance().registerCallback(this)
                .show(fragmentManager)
        }
        rootView.findViewById<AppCompatTextView>(R.id.provinceTextViewRegister).setOnClickListener {
            ProvinceListBottomSheetDialogFragment.newInstance().registerCallback(this)
                .show(fragmentManager)
        }
        // Any switch change, between city and village mode, invalidates the current city choice,
        // so the city text and its id tag are cleared.
        rootView.findViewById<SwitchCompat>(R.id.habitatSwitch)
            .setOnCheckedChangeListener { _, _ ->
                rootView.findViewById<AppCompatTextView>(R.id.cityTextView).text = ""
                rootView.findViewById<AppCompatTextView>(R.id.cityTextView).tag = null
            }
        // The city picker opens only once a province has been picked, detected by the province
        // text no longer matching the select_province string; otherwise a toast asks for a
        // province first.
        rootView.findViewById<AppCompatTextView>(R.id.cityTextView)
            .setOnClickListener {
                if (rootView.findViewById<SwitchCompat>(R.id.habitatSwitch).isChecked) {
                    if (rootView.findViewById<AppCompatTextView>(R.id.provinceTextViewRegister).text == getString(
                            R.string.select_province
                        )
                    ) {
                        showToast(getString(R.string.select_province_first))
                    } else {
                        RegisterFragmentDialogCityClickListener(rootView, this, rootView).onClick(it)
                    }
                } else {
                    if (rootView.findViewById<AppCompatTextView>(R.id.provinceTextViewRegister).text == getString(
                            R.string.select_province
                        )
                    ) {
                        showToast(getString(R.string.select_province_first))
                    } else {
                        RegisterFragmentDialogCityClickListener(rootView, this, rootView).onClick(it)
                    }
                }
            }
        rootView.findViewById<MaterialButton>(R.id.skillSelectionButton)
            .setOnClickListener(RegisterFragmentDialogSkillSelectionClickListener(rootView, this, rootView))

        // Each change to the shared skill list re-feeds the adapter, so toggles made here or in
        // another fragment of the same activity show up in this list.
        sharedViewModel.dataList.observe(this, Observer {
            nUniqueSkillsAdapter.setData(sharedViewModel.dataList.value ?: ArrayList())
        })
        // Tapping a skill row toggles that skill in the shared list through updateDataList.
        nUniqueSkillsAdapter =
            NUniqueSkillsAdapter({
                updateDataList("${it.arzyabiId}", "${it.arzyabiName}")
            })
        nUniqueSkillsAdapter.setData(sharedViewModel.dataList.value ?: ArrayList())
        rootView.findViewById<MaxHeightRecyclerView>(R.id.fragment_register_skills_recyclerView).layoutManager =
            LinearLayoutManager(rootView.context, LinearLayoutManager.VERTICAL, false)
        rootView.findViewById<MaxHeightRecyclerView>(R.id.fragment_register_skills_recyclerView).adapter = nUniqueSkillsAdapter
        // Registered once data and the adapter are ready, since a sticky event is delivered
        // during register. It is unregistered in onDestroyView.
        EventBus.getDefault().register(this);

        // Validation runs on the calling thread because it reads views and shows toasts; only
        // after it passes does sending move to Dispatchers.IO.
        rootView.findViewById<MaterialButton>(R.id.btnSingUp).setOnClickListener {
            if (passCondition()) {
                launch(Dispatchers.IO) { collectDataAndSendToServer() }
            }
        }
        // The count check happens before adding, so a count of 9 still lets a tenth extra email
        // through, and the count then reaches 10 and blocks further adds.
        rootView.findViewById<ConstraintLayout>(R.id.addEmailCardView).setOnClickListener {
            if (emailCount <= 9) {
                addEmail()
            } else showToast("محدودیت تعداد مجاز")
        }
        rootView.findViewById<ConstraintLayout>(R.id.addPhoneNumberCardView).setOnClickListener {
            if (phoneCount <= 9) {
                addPhoneNumber()
            } else showToast("محدودیت تعداد مجاز")
        }
        rootView.findViewById<ConstraintLayout>(R.id.addSocialNetworkCardView).setOnClickListener {
            // Same pattern with a higher cap: counts 0 to 14 allow an add, so at most 15 extra
            // social rows.
            if (socialCount <= 14) {
                addSocialNetwork()
            } else showToast("محدودیت تعداد مجاز")
        }
        // The main social row passes its own name view as host view, so the picker result is
        // written back to that exact TextView.
        rootView.findViewById<AppCompatTextView>(R.id.socialNetworkNameTextView)
            .setOnClickListener {
                SocialNetworkListBottomSheetDialogFragment.newInstance()
                    .registerHostView(it).registerCallback(this).show(fragmentManager)

            }
    }

    /**
     * Toggles one skill in the shared list by id. For example, with ids [1, 2], toggling 2 gives
     * [1], and toggling 3 then gives [1, 3]. distinctBy keeps the first entry per id, so any
     * duplicates already in the list are collapsed when it is written back.
     */
    private fun updateDataList(skillId: String, skillName: String) {
        val existingList = sharedViewModel.dataList.value?.toMutableList() ?: mutableListOf()
        val existingItem = existingList.find { it.arzyabiId == skillId }
        if (existingItem != null) {
            // If the item already exists, remove it
            existingList.remove(existingItem)
        } else {
            // If the item doesn't exist, add it
            existingList.add(RegisterResponseDC.Data.Arzyabi(skillId, skillName))
        }

        // Assigning a new list, instead of mutating the old one, is what makes the observer in
        // onInitViews fire.
        sharedViewModel.dataList.value = existingList.distinctBy { it.arzyabiId }
    }

    /**
     * Reads the current form state back out of the views into the request body. Gender, province
     * and city ids come from the view tags set by prefill or by the pickers, not from the visible
     * text.
     */
    internal fun newDataForSendToServer(): PostRegisterDC {
        val rootView = getRootView()
        val name = "${rootView.findViewById<AppCompatEditText>(R.id.firstNameEditText).text}"
        val family = "${rootView.findViewById<AppCompatEditText>(R.id.lastNameEditText).text}"
        val sex = rootView.findViewById<AppCompatEditText>(R.id.genderEditText).tag.toString()
        val sexName = "${rootView.findViewById<AppCompatEditText>(R.id.genderEditText).text}"
        val provinceId =
            rootView.findViewById<AppCompatTextView>(R.id.provinceTextViewRegister).tag.toString()
        val introducePhone =
            "${rootView.findViewById<AppCompatEditText>(R.id.introducePhoneNumberEditText).text}"
        val habitatKindName: String
        val cityIdOrAbadiId: String
        // Both branches read the same city tag; only the kind name differs, "city" when the switch
        // is checked and "abadi" otherwise, which tells the receiver how to read the id.
        if (rootView.findViewById<SwitchCompat>(R.id.habitatSwitch).isChecked) {
            cityIdOrAbadiId =
                rootView.findViewById<AppCompatTextView>(R.id.cityTextView).tag.toString()
            habitatKindName = "city"
        } else {
            cityIdOrAbadiId =
                rootView.findViewById<AppCompatTextView>(R.id.cityTextView).tag.toString()
            habitatKindName = "abadi"
        }
        val sourceName = BuildConfigUtils.getClientName()
        // Person code, plate and national id are copied from the first person entry of the signup
        // response, since the form has no fields for them.
        val personCode = data?.data?.person?.get(0)?.personCode as String?
        val pelak = data?.data?.person?.get(0)?.pelak as String?
        val nationalId = data?.data?.person?.get(0)?.nationalId as String?
        return PostRegisterDC(
            sourceName,
            introducePhone,
            personCode,
            pelak,
            name,
            family,
            nationalId,
            sex,
            sexName,
            null,
            this@RegisterFragmentDialog.extractNewContacts(),
            listOf(
                PostRegisterDC.Address(
                    null,
                    provinceId,
                    habitatKindName,
                    cityIdOrAbadiId
                )
            ),
            sharedViewModel.dataList.value?.map {
                "${it.arzyabiId}"
            },
            null,
            clientPhone
        )
    }


    /**
     * Flattens the three contact sources into one list in a fixed order: emails, then mobiles
     * (ending with the user's own phone), then social entries. Social entries carry the typed id
     * as the value and the picked network id as the third constructor argument.
     */
    private fun extractNewContacts(): List<PostRegisterDC.Contact> {
        val contactList = ArrayList<PostRegisterDC.Contact>()
        contactList.addAll(emailList()
            .map {
                PostRegisterDC.Contact(
                    ContactType.EMAIL.code,
                    it
                )
            }
        )
        contactList.addAll(phoneNumberList()
            .map {
                PostRegisterDC.Contact(
                    ContactType.MOBILE.code,
                    it
                )
            }
        )
        contactList.addAll(socialNetworkList()
            .map {
                PostRegisterDC.Contact(
                    ContactType.SOCIAL.code,
                    it.first,
                    it.third
                )
            }
        )
        return contactList
    }

    /**
     * Shows the found-user notice when prefill put any text in either name field, and removes it
     * from layout otherwise. Because of the short-circuit, the last name is read only when the
     * first name is empty.
     */
    private fun checkAlertVisibility() {
        val rootView = getRootView()
        val firstName = rootView.findViewById<AppCompatEditText>(R.id.firstNameEditText).text
        val lastName = rootView.findViewById<AppCompatEditText>(R.id.lastNameEditText).text
        if (firstName!!.isNotEmpty() || lastName!!.isNotEmpty())
            requireContext().showWidget(rootView.findViewById<TextView>(R.id.txtFoundUser))
        else
            requireContext().goneWidget(rootView.findViewById<TextView>(R.id.txtFoundUser))

    }


    /**
     * Copies the signup response into the form. It sets names, gender text plus its id tag, and
     * the read-only phone, seeds the shared skill list, picks one address, and rebuilds the extra
     * contact rows.
     */
    private fun setUserData(data: RegisterResponseDC, clientPhone: String) {
        val rootView = getRootView()
        rootView.findViewById<AppCompatEditText>(R.id.firstNameEditText)
            .setText(data.data?.person?.get(0)?.name?.let { Editable.Factory.getInstance().newEditable(it.toString()) })
        rootView.findViewById<AppCompatEditText>(R.id.lastNameEditText)
            .setText(data.data?.person?.get(0)?.family?.let { Editable.Factory.getInstance().newEditable(it.toString()) })
        rootView.findViewById<AppCompatEditText>(R.id.genderEditText)
            .setText(data.data?.person?.get(0)?.sexName?.let { Editable.Factory.getInstance().newEditable(it.toString()) })
        rootView.findViewById<AppCompatEditText>(R.id.genderEditText).tag =
            data.data?.person?.get(0)?.sexId
        rootView.findViewById<AppCompatTextView>(R.id.phoneNumberTextView).text = clientPhone

        injectDataIntoSharedViewModel(data)

        //Address
        try {
            val addressIdList: List<Int> = data.data?.addresses?.filter {
                "${it?.addressKindName}" == "محدوده فعالیت"
            }?.map {
                "${it?.id}".toInt()
            } ?: emptyList()

            val activeAddressId: Int? = addressIdList.maxOrNull()
            // The match is a string comparison against the chosen id. When no address qualifies,
            // activeAddressId is null and is compared as the text "null".
            data.data?.addresses?.forEach {

                if (it != null && it.id == "$activeAddressId") {
                    rootView.findViewById<AppCompatTextView>(R.id.provinceTextViewRegister).text =
                        "${it.provinceName}"
                    rootView.findViewById<AppCompatTextView>(R.id.provinceTextViewRegister).tag =
                        it.provinceId

                    //set city
                    if (it.villageName != null) {
                        rootView.findViewById<SwitchCompat>(R.id.habitatSwitch).isChecked = false
                        rootView.findViewById<AppCompatTextView>(R.id.cityTextView).text =
                            "${it.villageName}"
                        rootView.findViewById<AppCompatTextView>(R.id.cityTextView).tag =
                            it.villageId
                    } else if (it.cityName != null) {
                        rootView.findViewById<SwitchCompat>(R.id.habitatSwitch).isChecked = true
                        rootView.findViewById<AppCompatTextView>(R.id.cityTextView).text =
                            "${it.cityName}"
                        rootView.findViewById<AppCompatTextView>(R.id.cityTextView).tag = it.cityId
                    }
                }
            }
        } catch (e: Exception) {
            showToast("محل سکونت  شما یافت نشد!")
        }

        //Skills
        val skillCount = data.data?.arzyabi?.size ?: 0
        for (i in 0 until skillCount) {
            addSkillFromServer(data, i)
        }


        //Contact Info
        data.data?.contacts?.forEach {
            when (it?.typeId) {
                ContactType.EMAIL.code -> {
                    addEmail("${it?.value}")
                }

                ContactType.MOBILE.code -> if (it?.value != clientPhone) {
                    addPhoneNumber("${it?.value}")
                }

                ContactType.SOCIAL.code -> {
                    addSocialNetwork("${it?.usageName}", "${it?.value}")
                }
            }
        }
    }

    /**
     * Seeds the shared skill list with fresh copies holding only id and name of each server skill;
     * a response without skills sets the list to null.
     */
    private fun injectDataIntoSharedViewModel(data: RegisterResponseDC) {
        sharedViewModel.dataList.value = data.data?.arzyabi?.map {
            RegisterResponseDC.Data.Arzyabi(
                it?.arzyabiId,
                it?.arzyabiName
            )
        }
    }

    /**
     * Checks the form in a fixed order and stops at the first failing rule, showing one toast for
     * it. A name passes only when it is non-blank, at least 3 characters long, and contains no
     * printable ASCII from '!' to '~'. The Latin-letter check comes first so letters get their own
     * message, while digits and punctuation such as "علی1" fall to the second pattern.
     */
    private fun passCondition(): Boolean {
        val rootView = getRootView()
        val name = "${rootView.findViewById<AppCompatEditText>(R.id.firstNameEditText).text}"
        val family = "${rootView.findViewById<AppCompatEditText>(R.id.lastNameEditText).text}"
        val sex = "${rootView.findViewById<AppCompatEditText>(R.id.genderEditText).text}"
        val phone =
            rootView.findViewById<AppCompatTextView>(R.id.phoneNumberTextView).text.toString()
        val introducePhone =
            "${rootView.findViewById<AppCompatEditText>(R.id.introducePhoneNumberEditText).text}"
        val province =
            rootView.findViewById<AppCompatTextView>(R.id.provinceTextViewRegister).text.toString()
        val city =
            rootView.findViewById<AppCompatTextView>(R.id.cityTextView).text.toString()
        val latinLetters = "[a-zA-Z]+".toRegex()
        val hozor = "[!-~]+".toRegex()
        return when {
            name.isNullOrBlank() -> {
                showToast("نام خود را وارد کنید")
                false
            }

            name.length < 3 -> {
                showToast("برای نام حداقل تعداد سه حرف!")
                false
            }

            latinLetters.containsMatchIn(name) -> {
                showToast("نام خود را فارسی وارد کنید")
                false
            }

            hozor.containsMatchIn(name) -> {
                showToast("در نام از کارکتر غیرمجاز استفاده شده است")
                false
            }

            family.isNullOrBlank() -> {
                showToast("نام خانوادگی خود را وارد کنید")
                false
            }

            family.length < 3 -> {
                showToast("برای نام خانوادگی حداقل تعداد سه حرف!")
                false
            }

            latinLetters.containsMatchIn(family) -> {
                showToast("نام خانوادگی خود را فارسی وارد کنید")
                false
            }

            hozor.containsMatchIn(family) -> {
                showToast("در نام خانوادگی از کارکتر غیرمجاز استفاده شده است")
                false
            }

            sex == "نامشخص" || sex.isEmpty() -> {
                showToast("جنسیت خود را مشخص کنید")
                false
            }

            // The user's phone must be at least 11 characters and start with "09". For example,
            // "0912345678" has 10 characters and fails, while "09123456789" passes.
            phone.length < 11 || !phone.startsWith("09") -> {
                showToast("شماره همراه خودتان صحیح نمی باشد")
                false
            }

            introducePhone.isEmpty() -> {
                showToast("شماره همراه معرف نباید خالی باشد")
                false
            }

            introducePhone.length < 11 || !introducePhone.startsWith("09") -> {
                showToast("شماره همراه معرف صحیح نمی باشد")
                false
            }

            // Province and city are compared with a literal placeholder text, so this catches only
            // untouched pickers and not an empty text.
            province == "انتخاب کنید" -> {
                showToast("استان انتخاب نشده است")
                false
            }

            city == "انتخاب کنید" -> {
                showToast("شهر یا آبادی انتخاب نشده است")
                false
            }

            // Only an empty list is rejected; a null skill list passes this case.
            sharedViewModel.dataList.value?.isEmpty() == true -> {
                showToast("حداقل یک مهارت انتخاب کنید")
                false
            }

            // By this point name, family, sex and phone are already known to be non-empty, so in
            // practice this catches an empty province or city text, for example a city cleared by
            // the habitat switch listener.
            TextUtils.isEmpty(name) || TextUtils.isEmpty(family) ||
                    TextUtils.isEmpty(sex) || TextUtils.isEmpty(phone) ||
                    TextUtils.isEmpty(province) ||
                    TextUtils.isEmpty(city) -> {
                showToast("اطلاعات را تکمیل نمایید")
                false
            }

            else -> true
        }
    }


    /**
     * Stores the caller's callback and returns this so the call can be chained after newInstance.
     */
    fun registerCallback(callback: ISkillSelectionDialogFragmentCallback): RegisterFragmentDialog {
        this.callback = callback
        return this
    }

    /**
     * Sizes the dialog window to the full screen width and a match-parent height, centered with no
     * vertical offset. The background is transparent and the decor padding is removed so the
     * layout fills the window edge to edge.
     */
    private fun initWindow() {
        val size = requireContext().getScreenSize()
        dialog?.apply {
            window?.apply {
                setLayout(size.x, size.y)
                attributes?.apply {
                    width = size.x
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                }
                setBackgroundDrawableResource(android.R.color.transparent)
                decorView.setPadding(0, 0, 0, 0)
                attributes = attributes.apply {
                    gravity = Gravity.CENTER
                    y = 0
                }

            }
        }
    }

    /**
     * Receives picker results and stores each one as visible title plus id tag on the matching
     * view, since newDataForSendToServer and passCondition read those tags and texts back.
     */
    override fun onBottomSheetItemClicked(
        filterItem: FilterItem, dataHolder: ItemListDataHolder, hostView: View?
    ) {
        when (filterItem) {

            // A new province resets the city to the select text with no id and turns the switch
            // on. If the switch was off, this fires the switch listener from onInitViews, which
            // blanks the city text again.
            FilterItem.PROVINCE -> {
                getRootView().findViewById<AppCompatTextView>(R.id.provinceTextViewRegister).text =
                    dataHolder.title
                getRootView().findViewById<AppCompatTextView>(R.id.provinceTextViewRegister).tag =
                    dataHolder.id
                getRootView().findViewById<AppCompatTextView>(R.id.cityTextView)
                    .setText(getString(R.string.select))
                getRootView().findViewById<AppCompatTextView>(R.id.cityTextView).tag = null
                getRootView().findViewById<SwitchCompat>(R.id.habitatSwitch).isChecked = true
            }

            FilterItem.CITY -> {
                getRootView().findViewById<AppCompatTextView>(R.id.cityTextView).text =
                    dataHolder.title
                getRootView().findViewById<AppCompatTextView>(R.id.cityTextView).tag = dataHolder.id
            }

            FilterItem.GENDER -> {
                try {
                    getRootView().findViewById<AppCompatEditText>(R.id.genderEditText).setText(
                        dataHolder.title
                    )
                    getRootView().findViewById<AppCompatEditText>(R.id.genderEditText).tag =
                        dataHolder.id
                } catch (e: Exception) {
                    showToast("${dataHolder.title}")
                }
            }

            // The social picker is always opened with a host view, either the main social name
            // view or a row's name view, so the result goes to whichever row opened it.
            FilterItem.SOCIAL_NETWORK -> {
                hostView as TextView
                hostView.text = dataHolder.title
                hostView.tag = dataHolder.id
            }

            else -> {}
        }
    }


    @SuppressLint("SetTextI18n")
    private fun addSkillFromServer(data: RegisterResponseDC, num: Int) {
        val rootView = getRootView()
        val inflater =
            activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val skillInfoCardView = inflater.inflate(R.layout.layout_skill_info_item, null)
        skillInfoCardView.findViewById<TextView>(ir.nordetor.bisimchi.R.id.textView).apply {
            if (data.data?.arzyabi?.get(num)?.arzyabiName != null) {
                text = "${data.data?.arzyabi?.get(num)?.arzyabiName}"
                tag = "${data.data?.arzyabi?.get(num)?.arzyabiId}"
            }

        }
        skillInfoCardView.findViewById<ImageView>(ir.nordetor.bisimchi.R.id.removeImageView).setOnClickListener {
            (rootView as? ViewGroup)?.removeView(skillInfoCardView)
        }
    }

    /**
     * Sticky EventBus subscriber on the main thread. It is delivered during register as well as
     * when later posted. When the event flag is true, it resets the shared skill list to the
     * original server skills and refreshes the adapter directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun getData(it: ToRemoveDataList) {
        if (it.it) {
            sharedViewModel.dataList.value = data?.data?.arzyabi?.map {
                RegisterResponseDC.Data.Arzyabi(
                    it?.arzyabiId,
                    it?.arzyabiName
                )
            }
            nUniqueSkillsAdapter.setData(sharedViewModel.dataList.value ?: ArrayList())
        }
    }

    //Contact Info(Dynamic)
    private fun addEmail(email: String? = null) {
        val rootView = getRootView()
        val emailCardView =
            LayoutInflater.from(requireActivity()).inflate(
                R.layout.layout_contact_info_email_item,
                rootView.findViewById(R.id.extraEmailContainerLinearLayout), false
            )
        emailCount++
        emailCardView.findViewById<CardView>(R.id.removeCardView).setOnClickListener {
            rootView.findViewById<LinearLayout>(R.id.extraEmailContainerLinearLayout)
                .removeView(emailCardView)
            emailCount--
            if (email != null) {
                (data?.data?.contacts as? MutableList)?.removeIf { it2 ->
                    it2?.typeId == ContactType.EMAIL.code && it2.value == email
                }
            }
        }
        val emailEditText = emailCardView.findViewById<EditText>(ir.nordetor.bisimchi.R.id.editText)
        emailEditText.adjustFontSize()
        emailEditText.setText(email)
        rootView.findViewById<LinearLayout>(R.id.extraEmailContainerLinearLayout)
            .addView(emailCardView)
    }

    /**
     * Same flow as addEmail for phone rows. A prefilled row's removal drops the matching mobile
     * contact from the response contacts.
     */
    private fun addPhoneNumber(phoneNumber: String? = null) {
        val rootView = getRootView()
        val phoneNumberCardView =
            LayoutInflater.from(requireActivity()).inflate(
                R.layout.layout_contact_info_phone_item,
                rootView.findViewById(R.id.extraPhoneNumberContainerLinearLayout), false
            )
        phoneCount++
        phoneNumberCardView.findViewById<CardView>(R.id.removeCardView).setOnClickListener {
            rootView.findViewById<LinearLayout>(R.id.extraPhoneNumberContainerLinearLayout)
                .removeView(phoneNumberCardView)
            phoneCount--
            if (phoneNumber != null) {
                (data?.data?.contacts as? MutableList)?.removeIf { it2 ->
                    it2?.typeId == ContactType.MOBILE.code && it2.value == phoneNumber
                }
            }
        }
        val phoneEditText = phoneNumberCardView.findViewById<EditText>(ir.nordetor.bisimchi.R.id.editText)
        phoneEditText.adjustFontSize()
        phoneEditText.setText(phoneNumber)
        rootView.findViewById<LinearLayout>(R.id.extraPhoneNumberContainerLinearLayout)
            .addView(phoneNumberCardView)
    }

    /**
     * Adds one social row with an optional network name and id. The row's name view opens its own
     * picker instance, so each row keeps its own picked network tag.
     */
    private fun addSocialNetwork(
        socialNetwork: String? = null,
        id: String? = null,
    ) {
        val rootView = getRootView()
        val socialCardView =
            LayoutInflater.from(requireActivity()).inflate(
                R.layout.layout_contact_info_social_item,
                rootView.findViewById(R.id.extraSocialNetworkContainerLinearLayout), false
            )
        socialCount++
        socialCardView.findViewById<CardView>(R.id.removeCardView).setOnClickListener {
            rootView.findViewById<LinearLayout>(R.id.extraSocialNetworkContainerLinearLayout)
                .removeView(socialCardView)
            socialCount--
            if (socialNetwork != null) {
                (data?.data?.contacts as? MutableList)?.removeIf { it2 ->
                    it2?.typeId == ContactType.SOCIAL.code && it2.usageName == socialNetwork
                }
            }
        }
        socialCardView.findViewById<TextView>(R.id.nameTextView_profile).setOnClickListener { v ->
            SocialNetworkListBottomSheetDialogFragment.newInstance().registerHostView(v)
                .registerCallback(this).show(fragmentManager)
        }
        // Only the network name is set here, not its tag, so a prefilled row has no usage id until
        // the user picks a network again.
        socialCardView.findViewById<TextView>(R.id.nameTextView_profile).text = socialNetwork
        socialCardView.findViewById<EditText>(R.id.idEdiText).apply {
            adjustFontSize()
            setText(id)
        }
        rootView.findViewById<LinearLayout>(R.id.extraSocialNetworkContainerLinearLayout)
            .addView(socialCardView)
        // Marks the original server contact for this row by action type: DELETE when the id text
        // is cleared and UPDATE when it changes. The contact is matched on network name and on the
        // id the row was created with, so rows added by the user find no match and change nothing.
        socialCardView.findViewById<EditText>(R.id.idEdiText).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!data?.data?.contacts.isNullOrEmpty()) {
                    data?.data?.contacts?.firstOrNull {
                        it?.typeId == ContactType.SOCIAL.code && it.usageName == socialNetwork && it.value == id
                    }.let {
                        if (s.isNullOrBlank()) {
                            if (it != null) {
                                it.actionType = ContactActionType.DELETE
                            }
                        } else {
                            if (it != null) {
                                it.actionType = ContactActionType.UPDATE
                            }
                        }
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

    }

    /**
     * Collects non-blank emails, the main field first, then every extra row in container order.
     */
    private fun emailList(): List<String> {
        val rootView = getRootView()
        val emailList = ArrayList<String>()
        if ("${rootView.findViewById<AppCompatEditText>(R.id.emailEditText).text}".isNotBlank()) emailList.add(
            "${rootView.findViewById<AppCompatEditText>(R.id.emailEditText).text}"
        )
        val llChildCount =
            rootView.findViewById<LinearLayout>(R.id.extraEmailContainerLinearLayout).childCount
        if (llChildCount > 0){
            for (i in 0 until llChildCount) {
                val emailCardView =
                    rootView.findViewById<LinearLayout>(R.id.extraEmailContainerLinearLayout)
                        .getChildAt(
                            i
                        )
                val emailAddress = emailCardView.findViewById<EditText>(ir.nordetor.bisimchi.R.id.editText).text.toString()
                if (emailAddress.isNotBlank()) emailList.add(emailAddress)
            }
        }
        return emailList
    }

    /**
     * Collects non-blank phones, the main field first, then the extra rows. The read-only user
     * phone is appended last unconditionally, so it is always part of the request.
     */
    private fun phoneNumberList(): List<String> {
        val rootView = getRootView()
        val phoneNumberList = ArrayList<String>()
        if ("${rootView.findViewById<AppCompatEditText>(R.id.phoneNumberEditText).text}".isNotBlank()) phoneNumberList.add(
            "${rootView.findViewById<AppCompatEditText>(R.id.phoneNumberEditText).text}"
        )
        val llChildCount =
            rootView.findViewById<LinearLayout>(R.id.extraPhoneNumberContainerLinearLayout).childCount
        if (llChildCount > 0) {
            for (i in 0 until llChildCount) {
                val phoneCardView =
                    rootView.findViewById<LinearLayout>(R.id.extraPhoneNumberContainerLinearLayout)
                        .getChildAt(
                            i
                        )
                val phoneNumberValue =
                    phoneCardView.findViewById<EditText>(ir.nordetor.bisimchi.R.id.editText).text.toString()
                if (phoneNumberValue.isNotBlank()) phoneNumberList.add(phoneNumberValue)
            }
        }
        phoneNumberList.add(
            rootView.findViewById<AppCompatTextView>(R.id.phoneNumberTextView).text.toString()

        )

        return phoneNumberList
    }

    /**
     * Builds triples of (typed id, network name, network id tag). The main row is included only
     * when a network was picked and an id was typed. Extra rows are added either way, so their id
     * text may be blank and their tag may be null.
     */
    private fun socialNetworkList(): List<Triple<String, String, String?>> {
        val rootView = getRootView()
        val socialNetworkAndIdList = ArrayList<Triple<String, String, String?>>()
        if (rootView.findViewById<AppCompatTextView>(R.id.socialNetworkNameTextView).tag != null) {
            if ("${rootView.findViewById<AppCompatEditText>(R.id.socialNetworkIdEditText).text}".isNotBlank()) socialNetworkAndIdList.add(
                Triple(
                    "${
                        rootView.findViewById<AppCompatEditText>(R.id.socialNetworkIdEditText).text
                    }",
                    rootView.findViewById<AppCompatTextView>(R.id.socialNetworkNameTextView).text.toString(),
                    rootView.findViewById<AppCompatTextView>(R.id.socialNetworkNameTextView).tag as String
                )
            )
        }
        val llChildCount =
            rootView.findViewById<LinearLayout>(R.id.extraSocialNetworkContainerLinearLayout).childCount
        if (llChildCount > 0) {
            for (i in 0 until llChildCount) {
                val socialCardView =
                    rootView.findViewById<LinearLayout>(R.id.extraSocialNetworkContainerLinearLayout)
                        .getChildAt(
                            i
                        )
                val id =
                    socialCardView.findViewById<EditText>(R.id.idEdiText).text.toString()
                val name = socialCardView.findViewById<TextView>(R.id.nameTextView_profile).text.toString()
                val usageId = socialCardView.findViewById<TextView>(R.id.nameTextView_profile).tag as? String
                if (usageId != null){
                    socialNetworkAndIdList.add(
                        Triple(id,name,usageId)
                    )
                }else socialNetworkAndIdList.add(
                    Triple(id,name,usageId)
                )
                }
            }
        return socialNetworkAndIdList
        }

    /**
     * Unregisters only when still registered, because the fourth back press in onBackPressed may
     * already have unregistered this fragment.
     */
    override fun onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Each press increments the counter and schedules a reset in 2000 ms. The second press shows
     * the press-again toast, and the fourth finishes the activity. Since the first scheduled reset
     * fires two seconds after the first press, all four presses must land within that window.
     */
    override fun onBackPressed() {
        backFlag++
        if (backFlag == 2) {
            showToast("برای خروج دوباره کلیک کنید")
        } else if (backFlag == 4) {
            EventBus.getDefault().unregister(this)
            requireActivity().finish()
        }
        Handler().postDelayed({
            backFlag = 0
        }, 2000)
    }

    companion object {
        /**
         * Packs the response and phone under the same keys onInitViews reads; both are required
         * there.
         */
        fun newInstance(data: RegisterResponseDC, phone: String): RegisterFragmentDialog {
            val fragment = RegisterFragmentDialog()
            val bundle = Bundle()
            bundle.apply {
                putSerializable(
                    "send_data_from_signup_to_register", data
                )
                putString(
                    "send_phone_number_from_signup_to_register", phone
                )
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
