/*
 * Runs an edit-profile form. onInitViews wires click handlers that open bottom sheets, pickers, a
 * cropper and other activities, and their results come back through onBottomSheetItemClicked,
 * onSingleDayPicked, onSuccessCrop and onActivityResult. Those callbacks write the shown text into
 * each view and the chosen id into its tag. setProfileData fills the form from a server result,
 * inflates one row per loaded email, phone, social network and collection, and binds the skills
 * list to the shared view model's dataList. Before saving, a caller can run passCondition or
 * checkInformation, then collectInfo reads the views and tags back into EditPersonArgs, and
 * uploadAvatar sends any cropped image.
 */
package ir.nordetor.application.view.editprofile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aminography.primecalendar.PrimeCalendar
import com.aminography.primecalendar.common.CalendarFactory
import com.aminography.primecalendar.common.CalendarType
import com.aminography.primedatepicker.PickType
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.button.MaterialButton

import ir.nordetor.application.R
import ir.nordetor.application.logic.webservice.FileUploader
import ir.nordetor.application.logic.webservice.argument.persons.EditPersonArgs
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.login.register.RegisterResponseDC
import ir.nordetor.application.model.remote.response.apps.SkillsResponseModel
import ir.nordetor.application.model.remote.response.datavalues.CollectionsResponseModel
import ir.nordetor.application.model.remote.response.persons.PersonProfileResponseModel
import ir.nordetor.application.tools.PersianUtils
import ir.nordetor.application.tools.extension.BuildConfigUtils
import ir.nordetor.application.tools.extension.adjustFontSize
import ir.nordetor.application.tools.extension.generateRandomId
import ir.nordetor.application.tools.extension.loadImage
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.tools.extension.findViewByIdExt
import ir.nordetor.application.tools.extension.hideWidget
import ir.nordetor.application.tools.extension.showWidget
import ir.nordetor.application.view.base.BaseFragment
import ir.nordetor.application.view.component.choosephotohelper.ChoosePhotoHelper
import ir.nordetor.application.view.component.choosephotohelper.callback.ChoosePhotoCallback
import ir.nordetor.application.view.component.choosephotohelper.utils.modifyResize
import ir.nordetor.application.view.component.datepicker.DatePickerBottomSheet
import ir.nordetor.application.view.component.progressdialog.ProgressDialogManager
import ir.nordetor.application.view.crop.ImageCropperDialogFragment
import ir.nordetor.application.view.editprofile.collection.CollectionsActivity
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.callback.IItemListBottomSheetDialogFragmentCallback
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import ir.nordetor.application.view.filter.bottomsheet.city.CityListBottomSheetDialogFragment
import ir.nordetor.application.view.filter.bottomsheet.gender.GenderListBottomSheetDialogFragment
import ir.nordetor.application.view.filter.bottomsheet.province.ProvinceListBottomSheetDialogFragment
import ir.nordetor.application.view.filter.bottomsheet.relationkind.RelationKindListBottomSheetDialogFragment
import ir.nordetor.application.view.filter.bottomsheet.socialnetwork.SocialNetworkListBottomSheetDialogFragment
import ir.nordetor.application.view.locationpicker.LocationPickerActivity
import ir.nordetor.application.view.login.register.ToRemoveDataList
import ir.nordetor.application.view.login.register.UniqueSkillSelectionDialogFragment
import ir.nordetor.application.view.login.register.adapter.NUniqueSkillsAdapter
import ir.nordetor.application.view.login.register.viewmodel.SharedViewModel
import ir.nordetor.application.view.profile.ContactType
import ir.nordetor.application.view.skillLimit.SkillLimitDialogFragment

import java.text.DecimalFormat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements the date, bottom-sheet and crop callback interfaces so that every picker opened here
 * can report back to this same instance, which each opener registers through
 * this@EditUserProfileFragment.
 */
class EditUserProfileFragment :
    BaseFragment(R.layout.fragment_edit_user_profile),
    DatePickerBottomSheet.OnDayPickedListener,
    IItemListBottomSheetDialogFragmentCallback,
    ImageCropperDialogFragment.OnCropImageCallback {

    /**
     * Scoped to the host activity, so other fragments of that activity that use SharedViewModel
     * see the same instance; here its dataList holds the chosen skills that the adapter shows and
     * that passCondition requires to be non-empty.
     */
    private val sharedViewModel: SharedViewModel by activityViewModels()

    /**
     * Created in setProfileData, not in onInitViews, so getData checks isInitialized before
     * touching it.
     */
    private lateinit var nUniqueSkillsAdapter: NUniqueSkillsAdapter

    private lateinit var choosePhotoHelper: ChoosePhotoHelper
    /**
     * Stays null until a crop succeeds; while it is null, uploadAvatar skips the upload and only
     * dismisses the progress dialog.
     */
    private var avatarByteArray: ByteArray? = null
    private var datePicker: DatePickerBottomSheet? = null
    /**
     * Kept so that getData can later reset the skill list to the skills that were loaded.
     */
    private var profileData: PersonProfileResponseModel.Result? = null

    companion object {
        /**
         * Earliest year offered by the birth-date picker, counted on the Persian calendar that the
         * picker uses.
         */
        const val MIN_BIRTH_YEAR: Int = 1300

        /**
         * The arguments Bundle is empty, and nothing in this class reads arguments.
         */
        fun newInstance(): EditUserProfileFragment = EditUserProfileFragment().apply { arguments = Bundle() }
    }

    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
        // Paired with the unregister in onDestroy; because getData is a sticky subscriber, an
        // already posted ToRemoveDataList event is delivered during this call.
        EventBus.getDefault().register(this)

        requireView().findViewById<AppCompatImageView>(R.id.avatarImageView)
            .setBackgroundResource(R.drawable.bordered_circle_gray)

        requireView().findViewById<AppCompatEditText>(R.id.firstNameEditText).adjustFontSize()
        requireView().findViewById<AppCompatEditText>(R.id.lastNameEditText).adjustFontSize()
        requireView().findViewById<AppCompatEditText>(R.id.nationalCodeEditText).adjustFontSize()
        requireView().findViewById<AppCompatEditText>(R.id.emailEditText).adjustFontSize()
        requireView().findViewById<AppCompatEditText>(R.id.phoneNumberEditText).adjustFontSize()
        requireView().findViewById<AppCompatEditText>(R.id.socialNetworkIdEditText).adjustFontSize()
        requireView().findViewById<AppCompatEditText>(R.id.addressEditText).adjustFontSize()

        // Enabled from the start and tied to this fragment's lifecycle, so while the fragment is
        // alive a back press reveals the save-data layout instead of leaving the screen; nothing
        // in this class disables it.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                view?.findViewByIdExt<ConstraintLayout>(R.id.dialogSaveDataEditProfileFrag)?.let { backButtonTappedLayout ->
                    context?.showWidget(backButtonTappedLayout)
                }
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)

        requireView().findViewById<AppCompatEditText>(R.id.genderEditText)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    GenderListBottomSheetDialogFragment.newInstance()
                        .registerCallback(this@EditUserProfileFragment)
                        .show(fragmentManager)
                }
            })

        // reverseLayout is true, so skill items are laid out from the end and the first item
        // appears at the bottom.
        val lm = LinearLayoutManager(context, RecyclerView.VERTICAL, true)
        requireView().findViewById<RecyclerView>(R.id.profileRecyclerView).layoutManager = lm

        requireView().findViewById<MaterialButton>(R.id.skillSelectionButton)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val recyclerView = requireView().findViewById<RecyclerView>(R.id.profileRecyclerView)
                    // Counts the RecyclerView's attached child views; at 15 or more it opens the
                    // limit dialog instead of the skill selector.
                    if (recyclerView.childCount >= 15) {
                        SkillLimitDialogFragment.newInstance().show(fragmentManager)
                    } else {
                        UniqueSkillSelectionDialogFragment.newInstance().show(fragmentManager)
                    }
                }
            })

        requireView().findViewById<AppCompatEditText>(R.id.birthDateEditText)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The minimum is day 1 of month index 0 of MIN_BIRTH_YEAR, and the maximum and
                    // initial date are both today, so no future date can be picked; the result
                    // arrives in onSingleDayPicked.
                    val calendarType = CalendarType.PERSIAN
                    val today = CalendarFactory.newInstance(calendarType)
                    val minDate = CalendarFactory.newInstance(calendarType).apply {
                        set(MIN_BIRTH_YEAR, 0, 1)
                    }
                    datePicker = DatePickerBottomSheet.newInstance(
                        today,
                        minDate,
                        today,
                        PickType.SINGLE,
                        fontPath = "fonts/IRANSansFaNum.ttf",
                    )
                    datePicker?.setOnDateSetListener(this@EditUserProfileFragment)
                    datePicker?.show(fragmentManager)
                }
            })

        requireView().findViewById<AppCompatTextView>(R.id.provinceTextView)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    ProvinceListBottomSheetDialogFragment.newInstance()
                        .registerCallback(this@EditUserProfileFragment)
                        .show(fragmentManager)
                }
            })

        // Any toggle resets the city view to the select text and clears its id, because the switch
        // decides whether the city sheet lists cities or villages and an old id could be of the
        // other kind.
        requireView().findViewById<SwitchCompat>(R.id.habitatSwitch)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    requireView().findViewById<AppCompatTextView>(R.id.cityTextView).apply {
                        setText(R.string.select)
                        tag = null
                    }
                }
            })

        requireView().findViewById<AppCompatTextView>(R.id.cityTextView)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val provinceTextView = requireView().findViewById<AppCompatTextView>(R.id.provinceTextView)
                    // Passes the province id from the province view's tag, which is null until a
                    // province is chosen, and the switch state, which selects the city or the
                    // village list.
                    CityListBottomSheetDialogFragment.newInstance(
                        provinceTextView.tag as String?,
                        requireView().findViewById<SwitchCompat>(R.id.habitatSwitch).isChecked
                    ).registerCallback(this@EditUserProfileFragment).show(fragmentManager)
                }
            })

        requireView().findViewById<AppCompatTextView>(R.id.geoLocationTextView)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    LocationPickerActivity.start(this@EditUserProfileFragment)
                }
            })

        requireView().findViewById<ConstraintLayout>(R.id.addEmailCardView)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The check runs before the add, so rows can be added while 0 to 9 exist. With
                    // 10 extra email rows the toast appears instead, so at most 10 can be added
                    // here. The phone button below works the same way, and the social button
                    // allows up to 15.
                    if (emailCount <= 9) {
                        addEmail()
                    } else {
                        showToast("محدودیت تعداد مجاز")
                    }
                }
            })

        requireView().findViewById<ConstraintLayout>(R.id.addPhoneNumberCardView)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (phoneCount <= 9) {
                        addPhoneNumber()
                    } else {
                        showToast("محدودیت تعداد مجاز")
                    }
                }
            })

        requireView().findViewById<ConstraintLayout>(R.id.addSocialNetworkCardView)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (socialCount <= 14) {
                        addSocialNetwork()
                    } else {
                        showToast("محدودیت تعداد مجاز")
                    }
                }
            })

        requireView().findViewById<AppCompatTextView>(R.id.socialNetworkNameTextView)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // registerHostView hands the primary name view to the sheet, which passes it
                    // back as hostView so onBottomSheetItemClicked writes the picked network's
                    // title and id into that view.
                    SocialNetworkListBottomSheetDialogFragment.newInstance()
                        .registerHostView(
                            requireView().findViewById<AppCompatTextView>(R.id.socialNetworkNameTextView)
                        )
                        .registerCallback(this@EditUserProfileFragment)
                        .show(fragmentManager)
                }
            })

        requireView().findViewById<MaterialButton>(R.id.addCollectionButton)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    CollectionsActivity.start(this@EditUserProfileFragment)
                }
            })

        // Must exist before onActivityResult and onRequestPermissionsResult forward to it. A null
        // uri resets the avatar to the camera placeholder. Otherwise the cropper opens, and its
        // result comes back through onSuccessCrop or onErrorCrop.
        choosePhotoHelper = ChoosePhotoHelper.with(this)
            .asUri()
            .build(
                object : ChoosePhotoCallback<Uri> {
                    override fun onChoose(uri: Uri?) {
                        if (uri == null) {
                            requireView().findViewById<AppCompatImageView>(R.id.avatarImageView)
                                .loadImage("", true, R.drawable.ic_camera_gray_64dp)
                        } else {
                            val crop = ImageCropperDialogFragment.newInstance(uri)
                                .registerCallback(this@EditUserProfileFragment)
                            crop.show(parentFragmentManager)
                        }
                    }
                }
            )

        requireView().findViewById<CardView>(R.id.changeAvatarCardView)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    choosePhotoHelper.showChooser()
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Count only the extra rows added by addEmail, addPhoneNumber and addSocialNetwork, not the
     * primary fields. Each add increments its counter, each row's remove button decrements it, and
     * the add buttons compare these counters against their limits.
     */
    var phoneCount: Int = 0
    var emailCount: Int = 0
    var socialCount: Int = 0

    /**
     * This fails when a name is empty, the phone number is blank, or gender or province still shows
     * its placeholder. On failure it scrolls to the top and shows the error text.
     */
    fun checkInformation(): Boolean {
        val firstName = requireView().findViewById<AppCompatEditText>(R.id.firstNameEditText).text.toString()
        val lastName = requireView().findViewById<AppCompatEditText>(R.id.lastNameEditText).text.toString()
        // phoneNumberList puts the primary field first when it is not blank, so this is that value
        // or else the first non-blank extra row; a number in any row passes this check.
        val phoneNumber = phoneNumberList().firstOrNull().orEmpty()
        if (firstName.isEmpty() || lastName.isEmpty() || requireView().findViewById<AppCompatEditText>(
                R.id.genderEditText
            ).text.toString() == "نامشخص" || phoneNumber.isBlank() || requireView().findViewById<AppCompatTextView>(
                R.id.provinceTextView
            ).text.toString() == "انتخاب کنید"
        ) {
            requireView().findViewById<NestedScrollView>(R.id.nestedScrollViewEditProfile)
                .smoothScrollTo(0, 0)
            val txtError = requireView().findViewById<TextView>(R.id.txtErrorMassage)
            txtError.visibility = View.VISIBLE
            return false
        } else {
            return true
        }
    }

    /**
     * Inflates against the container to get its layout params but does not attach, then appends
     * the row at the end. The remove handler captures this row's view. setText(null) leaves the
     * field empty when no email is given. Called from the add button and once per loaded email in
     * setProfileData.
     */
    private fun addEmail(email: String? = null) {
        val view = LayoutInflater.from(getActivityContext())
            .inflate(R.layout.layout_contact_info_email_item, requireView().findViewById(R.id.extraEmailContainerLinearLayout), false)
        emailCount += 1
        view.findViewById<CardView>(R.id.removeCardView)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    emailCount -= 1
                    requireView().findViewById<LinearLayout>(R.id.extraEmailContainerLinearLayout).removeView(view)
                }
            })
        view.findViewById<EditText>(ir.nordetor.bisimchi.R.id.editText).apply {
            adjustFontSize()
            setText(email)
        }
        requireView().findViewById<LinearLayout>(R.id.extraEmailContainerLinearLayout).addView(view)
    }

    /**
     * Same pattern as addEmail, for the phone container and phoneCount; phoneNumberList later
     * reads each row's editText.
     */
    private fun addPhoneNumber(phoneNumber: String? = null) {
        val view = LayoutInflater.from(getActivityContext())
            .inflate(R.layout.layout_contact_info_phone_item, requireView().findViewById(R.id.extraPhoneNumberContainerLinearLayout), false)
        phoneCount += 1
        view.findViewById<CardView>(R.id.removeCardView)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    phoneCount -= 1
                    requireView().findViewById<LinearLayout>(R.id.extraPhoneNumberContainerLinearLayout).removeView(view)
                }
            })
        view.findViewById<EditText>(ir.nordetor.bisimchi.R.id.editText).apply {
            adjustFontSize()
            setText(phoneNumber)
        }
        requireView().findViewById<LinearLayout>(R.id.extraPhoneNumberContainerLinearLayout).addView(view)
    }

    /**
     * The usageId goes into the name view's tag, which socialNetworkList reads as the third value
     * and collectInfo sends as usageId. Each row's name view is its own host view for the network
     * sheet, so a pick changes only that row.
     */
    private fun addSocialNetwork(
        socialNetwork: String? = null,
        idValue: String? = null,
        usageId: String? = null
    ) {
        val view = LayoutInflater.from(getActivityContext())
            .inflate(R.layout.layout_contact_info_social_item, requireView().findViewById(R.id.extraSocialNetworkContainerLinearLayout), false)
        socialCount += 1
        view.findViewById<CardView>(R.id.removeCardView)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    socialCount -= 1
                    requireView().findViewById<LinearLayout>(R.id.extraSocialNetworkContainerLinearLayout).removeView(view)
                }
            })
        view.findViewById<TextView>(R.id.nameTextView_profile)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    SocialNetworkListBottomSheetDialogFragment.newInstance()
                        .registerHostView(v!!)
                        .registerCallback(this@EditUserProfileFragment)
                        .show(fragmentManager)
                }
            })
        view.findViewById<TextView>(R.id.nameTextView_profile).apply {
            text = socialNetwork
            tag = usageId
        }
        view.findViewById<EditText>(R.id.idEdiText).apply {
            adjustFontSize()
            setText(idValue)
        }
        requireView().findViewById<LinearLayout>(R.id.extraSocialNetworkContainerLinearLayout).addView(view)
        // The watcher is attached after setText(idValue), so a loaded id is shown unfiltered and
        // only later typing is checked.
        view.findViewById<EditText>(R.id.idEdiText)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    val inputText = s.toString()
                    // Every run of characters in the range from ا to ی is stripped, and the cursor
                    // moves to the end. For example, typing "ali_علی" leaves "ali_" and shows a
                    // toast.
                    val lettersRegex = Regex("[ا-ی]+")
                    if (inputText.isNotEmpty() && lettersRegex.containsMatchIn(inputText)) {
                        val modifiedText = inputText.replace(lettersRegex, "")
                        // Detach this watcher while replacing the text so it is not re-triggered
                        val watcher: TextWatcher = this
                        view.findViewById<EditText>(R.id.idEdiText).apply {
                            removeTextChangedListener(watcher)
                            setText(modifiedText)
                            addTextChangedListener(watcher)
                            setSelection(modifiedText.length)
                        }
                        showToast("استفاده از کارکتر فارسی مجاز نیست")
                    }
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
    }

    /**
     * Stores the result, then fills the fields from only the first person entry, adds contact
     * rows, picks one address for province and city, and adds relation rows. Even when data is
     * null it still binds the skill adapter: dataList becomes null and the adapter shows an empty
     * list. Each call appends rows without clearing earlier ones.
     */
    fun setProfileData(data: PersonProfileResponseModel.Result?) {
        profileData = data
        data?.let {
            it.person?.get(0)?.let {

                requireView().findViewById<AppCompatImageView>(R.id.avatarImageView)
                    .loadImage(it.avatar, true, R.drawable.ic_camera_gray_64dp)
                requireView().findViewById<AppCompatEditText>(R.id.firstNameEditText).apply {
                    setText(it.name)
                }
                requireView().findViewById<AppCompatEditText>(R.id.lastNameEditText).apply {
                    setText(it.family)
                }
                requireView().findViewById<AppCompatEditText>(R.id.nationalCodeEditText)
                    .setText(it.nationalId)

                // Gender and birth date are filled only when the server value is not blank, so
                // otherwise the layout's placeholder text stays and passCondition can still reject
                // it.
                if (!it.sexName.isNullOrBlank()) {
                    requireView().findViewById<AppCompatEditText>(R.id.genderEditText).apply {
                        setText(it.sexName)
                        tag = it.sexId
                    }
                }

                if (!it.birthDate.isNullOrBlank()) {
                    requireView().findViewById<AppCompatEditText>(R.id.birthDateEditText)
                        .setText(it.birthDate)
                }
            }

            // Groups contacts by typeId while keeping their order within each type. Types other
            // than email, mobile and social are dropped. Every loaded contact becomes an extra
            // row, so the primary email, phone and social fields are left as they are and each row
            // counts toward its limit.
            val map = mutableMapOf<String?, ArrayList<PersonProfileResponseModel.Contact>>()
            it.contacts?.forEach { contact ->
                map.getOrPut(contact.typeId) { arrayListOf() }.add(contact)
            }

            map[ContactType.EMAIL.code]?.forEach { contact ->
                addEmail(contact.value)
            }

            map[ContactType.MOBILE.code]?.forEach { contact ->
                addPhoneNumber(contact.value)
            }

            map[ContactType.SOCIAL.code]?.forEach { contact ->
                addSocialNetwork(
                    socialNetwork = contact.usageName,
                    idValue = contact.value,
                    usageId = contact.usageId
                )
            }

            // Only addresses whose addressKindName equals the fixed label are considered, and the
            // one with the largest numeric id wins. For example, ids "3" and "12" give maxId 12,
            // so the address with id "12" fills province and city. With no such address, maxId is
            // null and nothing matches. A non-numeric id makes toInt throw.
            val ids = mutableListOf<Int>()
            it.addresses?.filter { it.addressKindName.toString() == "محدوده فعالیت" }
                ?.forEach { address ->
                    ids.add(address.id.toInt())
                }
            var maxId = ids.maxOrNull()
            it.addresses?.forEach { address ->
                if (address.id == maxId.toString()) {
                    requireView().findViewById<AppCompatTextView>(R.id.provinceTextView).let { t ->
                        t.setText(address.provinceName)
                        t.tag = address.provinceId
                    }

                    // The switch is set before the city text because changing the switch runs the
                    // listener that clears the city view; setting the text afterwards keeps it.
                    // When both a village and a city are present, the village wins.
                    if (address.villageName != null) {

                        requireView().findViewById<SwitchCompat>(R.id.habitatSwitch).apply {
                            isChecked = false
                        }
                        requireView().findViewById<AppCompatTextView>(R.id.cityTextView).let { c ->
                            c.setText(address.villageName)
                            c.tag = address.villageId
                        }
                    } else if (address.cityName != null) {
                        requireView().findViewById<SwitchCompat>(R.id.habitatSwitch).apply {
                            isChecked = true
                        }
                        requireView().findViewById<AppCompatTextView>(R.id.cityTextView).let { c ->
                            c.setText(address.cityName)
                            c.tag = address.cityId
                        }
                    }
                }
            }

            it.arzyabi?.let { arzyabiList ->
                val list = arzyabiList.map {
                    SkillsResponseModel.Record(it.arzyabiId, it.arzyabiName)
                }.toCollection(ArrayList())
                list.forEach { record -> }
            }

            // Each relation becomes a record with a single address and is added with isFromInit
            // true, so its role view already carries the relation kind id that collectionList
            // needs.
            it.relation?.let { relations ->
                val records = relations.map {
                    val addresses = arrayListOf(
                        CollectionsResponseModel.Address(
                            provinceName = it.provinceName,
                            cityName = it.cityName
                        )
                    )
                    CollectionsResponseModel.Record(
                        pelak = it.entityPelak,
                        name = it.name,
                        management_type_id = it.relationKindId,
                        management_type_name = it.relationKind,
                        address = addresses,
                        avatar = it.avatar
                    )
                }
                records.forEach {
                    addCollection(it, true)
                }
            }
        }

        // Whenever dataList changes while this fragment is started, the observer pushes the latest
        // value into the adapter.
        sharedViewModel.dataList.observe(this) { list ->
            nUniqueSkillsAdapter.setData(sharedViewModel.dataList.value ?: arrayListOf())
        }

        // Resets the shared skill list to the skills in the loaded profile, replacing any earlier
        // selection.
        sharedViewModel.dataList.value = profileData?.arzyabi?.map {
            RegisterResponseDC.Data.Arzyabi(it.arzyabiId, it.arzyabiName)
        }

        // The adapter's remove action calls updateDataList, which removes the skill because it is
        // already in the list.
        nUniqueSkillsAdapter = NUniqueSkillsAdapter(itemRemoved = { skill ->
            updateDataList(skill.arzyabiId.toString(), skill.arzyabiName.toString())
        })
        nUniqueSkillsAdapter.setData(sharedViewModel.dataList.value ?: arrayListOf())

        view?.findViewByIdExt<RecyclerView>(ir.nordetor.bisimchi.R.id.profileRecyclerView)?.adapter = nUniqueSkillsAdapter
    }

    /**
     * Toggles a skill by id. If the id is present, that entry is removed; otherwise a new entry is
     * added. distinctBy then keeps the first entry for each id. For example, [A, B] with A gives
     * [B], and [B] with C gives [B, C]. Assigning the value triggers the adapter observer.
     */
    private fun updateDataList(skillId: String, skillName: String) {
        val currentList = sharedViewModel.dataList.value?.toMutableList() ?: mutableListOf()
        val existingSkill = currentList.find { it.arzyabiId == skillId }
        if (existingSkill != null) {
            currentList.remove(existingSkill)
        } else {
            currentList.add(RegisterResponseDC.Data.Arzyabi(skillId, skillName))
        }
        sharedViewModel.dataList.value = currentList.distinctBy { it.arzyabiId }
    }

    /**
     * Shows the cropped bitmap and keeps its resized bytes in avatarByteArray for a later
     * uploadAvatar call.
     */
    override fun onSuccessCrop(bitmap: Bitmap) {
        requireView().findViewById<AppCompatImageView>(R.id.avatarImageView)
            .loadImage(bitmap, true, R.drawable.ic_camera_gray_64dp)
        avatarByteArray = bitmap.modifyResize()
    }

    /**
     * Any crop error resets the avatar view to the camera placeholder; avatarByteArray keeps
     * whatever it held before.
     */
    override fun onErrorCrop() {
        requireView().findViewById<AppCompatImageView>(R.id.avatarImageView)
            .loadImage("", true, R.drawable.ic_camera_gray_64dp)
    }

    /**
     * Must be called from a coroutine. A null personCode uploads the signed-in user's avatar using
     * the stored userCode; otherwise it uploads for the given person. Each upload gets a fresh
     * random file name ending in .jpg. With no cropped image it only dismisses the progress
     * dialog, which assumes the caller showed it.
     */
    suspend fun uploadAvatar(personCode: String?) {
        val imageArray = avatarByteArray
        if (imageArray != null) {
            val filename = "${generateRandomId()}.jpg"
            val resource = if (personCode == null) {
                FileUploader.userAvatar(
                    PreferenceManager.getInstance(getActivityContext()).accessToken,
                    PreferenceManager.getInstance(getActivityContext()).userCode,
                    filename, 4, 3, imageArray, "profile avatar", 1
                )
            } else {
                FileUploader.personAvatar(
                    PreferenceManager.getInstance(getActivityContext()).accessToken,
                    personCode, filename, 4, 3, imageArray, "profile avatar", 1
                )
            }
            // The result is handled on the main thread, where handleAvatarUpload updates the form.
            withContext(Dispatchers.Main) { handleAvatarUpload(resource) }
        } else {
            ProgressDialogManager.getInstance(activity!!).dismiss()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Collections and location results are handled here; every other request code is passed to
        // choosePhotoHelper, which owns the photo chooser flow.
        when (requestCode) {
            CollectionsActivity.REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The selection arrives as a serialized map of records; each value becomes one
                    // collection row through onCollectionsSelected.
                    onCollectionsSelected(data?.getSerializableExtra(CollectionsActivity.ARG_SELECTED_COLLECTIONS) as HashMap<String, CollectionsResponseModel.Record>)
                }
            }
            LocationPickerActivity.REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    val locationRoot = data?.getParcelableExtra<LatLng>(LocationPickerActivity.ARG_SELECTED_LOCATION)
                    // The text shows both coordinates with six decimals, for example 35.7 shows as
                    // 35.700000. The tag keeps the full-precision "lat,lng" string that
                    // collectInfo sends as geoPoint.
                    val df = DecimalFormat("##.000000")
                    requireView().findViewById<AppCompatTextView>(R.id.geoLocationTextView).apply {
                        setText("${df.format(locationRoot?.latitude)}, ${df.format(locationRoot?.longitude)}")
                        setTag("${locationRoot?.latitude},${locationRoot?.longitude}")
                    }
                }
            }
            else -> choosePhotoHelper.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded so the photo helper can continue its flow after the permission prompt.
        choosePhotoHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Left empty because the birth-date picker is opened with PickType.SINGLE.
     */
    override fun onRangeDaysPicked(startDay: PrimeCalendar, endDay: PrimeCalendar) {
    }

    override fun onSingleDayPicked(singleDay: PrimeCalendar) {
        // Writes the picker's short date string; collectInfo later converts its digits with
        // PersianUtils before sending.
        requireView().findViewById<AppCompatEditText>(R.id.birthDateEditText)
            .setText(singleDay.shortDateString)
    }

    /**
     * Puts the picked title into the view's text and the id into its tag, which collectInfo and
     * collectionList read. A province pick resets the city and checks the switch, so the next city
     * list shows cities. Social network and relation kind picks go to hostView, which must be the
     * TextView given to registerHostView; other filter items are ignored.
     */
    override fun onBottomSheetItemClicked(
        filterItem: FilterItem,
        dataHolder: ItemListDataHolder,
        hostView: View?
    ) {
        when (filterItem) {
            FilterItem.PROVINCE -> {
                requireView().findViewById<AppCompatTextView>(R.id.provinceTextView).apply {
                    text = dataHolder.title
                    tag = dataHolder.id
                }
                requireView().findViewById<AppCompatTextView>(R.id.cityTextView).apply {
                    setText(R.string.select)
                    setTag(null)
                }
                requireView().findViewById<SwitchCompat>(R.id.habitatSwitch).apply {
                    isChecked = true
                }
            }
            FilterItem.CITY -> {
                requireView().findViewById<AppCompatTextView>(R.id.cityTextView).apply {
                    text = dataHolder.title
                    tag = dataHolder.id
                }
            }
            FilterItem.GENDER -> {
                requireView().findViewById<AppCompatEditText>(R.id.genderEditText).apply {
                    setText(dataHolder.title)
                    tag = dataHolder.id
                }
            }
            FilterItem.SOCIAL_NETWORK -> {
                (hostView as TextView).apply {
                    text = dataHolder.title
                    tag = dataHolder.id
                }
            }
            FilterItem.RELATION_KIND -> {
                (hostView as TextView).apply {
                    text = dataHolder.title
                    tag = dataHolder.id
                }
            }
            else -> {}
        }
    }

    /**
     * Inflated with a null root, so the row's own root layout params are not applied. The whole
     * record is stored in the title view's tag, and collectionList reads its pelak from there.
     * Only the first address fills the city and province texts.
     */
    private fun addCollection(
        record: CollectionsResponseModel.Record,
        isFromInit: Boolean = false
    ) {
        val vi: LayoutInflater = getActivityContext().getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        val view: View = vi.inflate(R.layout.layout_collection_info_item, null)
        view.findViewById<TextView>(ir.nordetor.bisimchi.R.id.titleTextView).apply {
            text = record.name
            tag = record
        }
        view.findViewById<TextView>(ir.nordetor.bisimchi.R.id.cityTextView).apply {
            text = record.address?.get(0)?.cityName
        }
        view.findViewById<TextView>(ir.nordetor.bisimchi.R.id.provinceTextView).apply {
            text = record.address?.get(0)?.provinceName
        }
        view.findViewById<ImageView>(ir.nordetor.bisimchi.R.id.imageView).apply {
            loadImage(record.avatar, true, R.drawable.default_placeholder_circle)
        }
        // The role id is preset only for rows loaded from the profile. New rows have no role tag
        // until a relation kind is picked through the role view, and collectionList skips rows
        // without one.
        if (isFromInit) {
            view.findViewById<TextView>(ir.nordetor.bisimchi.R.id.roleTextView).apply {
                record.management_type_id?.let {
                    tag = it
                    text = record.management_type_name
                }
            }
        }
        view.findViewById<ImageView>(ir.nordetor.bisimchi.R.id.removeImageView)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    requireView().findViewById<LinearLayout>(R.id.collectionContainerLinearLayout).removeView(view)
                }
            })
        view.findViewById<TextView>(ir.nordetor.bisimchi.R.id.roleTextView)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    RelationKindListBottomSheetDialogFragment.newInstance()
                        .registerHostView(v!!)
                        .registerCallback(this@EditUserProfileFragment)
                        .show(fragmentManager)
                }
            })
        requireView().findViewById<LinearLayout>(R.id.collectionContainerLinearLayout).addView(view)
    }

    /**
     * Adds a row for every selected record without checking existing rows, so picking a record
     * already shown adds a second row.
     */
    private fun onCollectionsSelected(hashMap: Map<String, CollectionsResponseModel.Record>) {
        hashMap.entries.forEach {
            addCollection(it.value)
        }
    }

    /**
     * A sticky event may arrive during registration in onInitViews, before setProfileData has
     * created the adapter; the isInitialized check then skips the refresh, and only dataList is
     * reset to the loaded skills. An event whose flag is not true changes nothing.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun getData(event: ToRemoveDataList) {
        if (event.it == true) {
            sharedViewModel.dataList.value = profileData?.arzyabi?.map {
                RegisterResponseDC.Data.Arzyabi(it.arzyabiId, it.arzyabiName)
            }
            if (::nUniqueSkillsAdapter.isInitialized) {
                nUniqueSkillsAdapter.setData(sharedViewModel.dataList.value ?: arrayListOf())
            }
        }
    }

    /**
     * Returns the primary email first when it is not blank, then the non-blank extra rows in
     * order. The loop runs to childCount inclusive; getChildAt returns null for that last index,
     * and the safe call skips it.
     */
    private fun emailList(): List<String> {
        val list = mutableListOf<String>()
        val emailEditText = requireView().findViewById<AppCompatEditText>(R.id.emailEditText)
        if (emailEditText.text.toString().isNotBlank()) {
            list.add(emailEditText.text.toString())
        }
        val linearLayout = requireView().findViewById<LinearLayout>(R.id.extraEmailContainerLinearLayout)
        for (i in 0..linearLayout.childCount) {
            val child = linearLayout.getChildAt(i)
            child?.findViewById<EditText>(ir.nordetor.bisimchi.R.id.editText)?.let {
                val value = it.text.toString()
                if (value.isNotBlank()) {
                    list.add(value)
                }
            }
        }
        return list
    }

    private fun phoneNumberList(): List<String> {
        val list = mutableListOf<String>()
        val phoneNumberEditText = requireView().findViewById<AppCompatEditText>(R.id.phoneNumberEditText)
        if (phoneNumberEditText.text.toString().isNotBlank()) {
            list.add(phoneNumberEditText.text.toString())
        }
        val linearLayout = requireView().findViewById<LinearLayout>(R.id.extraPhoneNumberContainerLinearLayout)
        for (i in 0..linearLayout.childCount) {
            val child = linearLayout.getChildAt(i)
            child?.findViewById<EditText>(ir.nordetor.bisimchi.R.id.editText)?.let {
                val value = it.text.toString()
                if (value.isNotBlank()) {
                    list.add(value)
                }
            }
        }
        return list
    }

    /**
     * Each entry is (id, network name, usage id). The primary pair is included only when a network
     * has been picked and an id was typed. Extra rows are included as they are, even with a blank
     * id or no usage tag.
     */
    private fun socialNetworkList(): List<Triple<String, String, String?>> {
        val list = mutableListOf<Triple<String, String, String?>>()
        val socialNetworkNameTextView = requireView().findViewById<AppCompatTextView>(R.id.socialNetworkNameTextView)
        if (socialNetworkNameTextView.tag != null) {
            val socialNetworkIdEditText = requireView().findViewById<AppCompatEditText>(R.id.socialNetworkIdEditText)
            if (socialNetworkIdEditText.text.toString().isNotBlank()) {
                val id = socialNetworkIdEditText.text.toString()
                val name = socialNetworkNameTextView.text.toString()
                val tag = socialNetworkNameTextView.tag as String
                list.add(Triple(id, name, tag))
            }
        }
        val linearLayout = requireView().findViewById<LinearLayout>(R.id.extraSocialNetworkContainerLinearLayout)
        for (i in 0..linearLayout.childCount) {
            val child = linearLayout.getChildAt(i)
            child?.let {
                val id = it.findViewById<EditText>(R.id.idEdiText).text.toString()
                val name = it.findViewById<TextView>(R.id.nameTextView_profile).text.toString()
                val tag =  it.findViewById<TextView>(R.id.nameTextView_profile).tag as? String
                list.add(Triple(id, name, tag))
            }
        }
        return list
    }

    fun hideErrorMessageInEditProfileFragment() {
        activity?.let {
            val txtError = requireView().findViewById<TextView>(R.id.txtErrorMassage)
            it.hideWidget(txtError)
        }
    }

    /**
     * Each entry is the record's pelak paired with the role id. Rows are kept only when both the
     * record tag and the role tag are present.
     */
    private fun collectionList(): List<Pair<String, String>> {
        val list = mutableListOf<Pair<String, String>>()
        val linearLayout = requireView().findViewById<LinearLayout>(R.id.collectionContainerLinearLayout)
        for (i in 0..linearLayout.childCount) {
            val child = linearLayout.getChildAt(i)
            child?.let {
                val titleTextView = it.findViewById<TextView>(ir.nordetor.bisimchi.R.id.titleTextView).tag as? CollectionsResponseModel.Record
                val roleTextView = it.findViewById<TextView>(ir.nordetor.bisimchi.R.id.roleTextView).tag as? String
                if (titleTextView != null && roleTextView != null) {
                    list.add(Pair(titleTextView.pelak, roleTextView))
                }
            }
        }
        return list
    }

    /**
     * Counts every collection row, including rows that collectionList would skip because they have
     * no role.
     */
    fun getCollectionContainerChildCount(): Int {
        return requireView().findViewById<LinearLayout>(R.id.collectionContainerLinearLayout).childCount
    }

    fun scrollToPhoneNumberField() {
        requireView().findViewById<NestedScrollView>(R.id.nestedScrollViewEditProfile)
            .smoothScrollTo(1000, 1000)
        activity?.let {
            val txtError = requireView().findViewById<TextView>(R.id.txtErrorMassage)
            it.showWidget(txtError)
        }
    }

    /**
     * Gathers contacts in a fixed order, all emails, then phones, then social entries, and builds
     * a single address with the hard-coded kind id. Unpicked province, city or location give null
     * ids. An empty birth date is sent as null. All values are read from the views when the method
     * runs.
     */
    fun collectInfo(): EditPersonArgs {
        val contacts = mutableListOf<EditPersonArgs.Contact>()
        val addresses = mutableListOf<EditPersonArgs.Address>()
        val relations = mutableListOf<EditPersonArgs.Relation>()

        val emails = this@EditUserProfileFragment.emailList().map {
            EditPersonArgs.Contact(ContactType.EMAIL.code, value = it)
        }
        contacts.addAll(emails)

        val phoneNumbers = this@EditUserProfileFragment.phoneNumberList().map {
            EditPersonArgs.Contact(ContactType.MOBILE.code, value = it)
        }
        contacts.addAll(phoneNumbers)

        val media = this@EditUserProfileFragment.socialNetworkList().map {
            EditPersonArgs.Contact(ContactType.SOCIAL.code, value = it.first, usageId = it.third)
        }
        contacts.addAll(media)

        val provinceId = requireView().findViewById<AppCompatTextView>(R.id.provinceTextView)
            .tag as? String
        // Checked means a city is chosen and unchecked means a village. This string is sent as
        // city_abadi_type.
        val habitatId = if (requireView().findViewById<SwitchCompat>(R.id.habitatSwitch).isChecked){
            "city"
        } else {
            "abadi"
        }
        val cityId = requireView().findViewById<AppCompatTextView>(R.id.cityTextView)
            .tag as? String

        val addressEditText = requireView().findViewById<AppCompatEditText>(R.id.addressEditText)
            .text.toString()
        val geo = requireView().findViewById<AppCompatTextView>(R.id.geoLocationTextView)
            .tag as? String
        val address = EditPersonArgs.Address(
            addressKindId = "4",
            provinceId = provinceId,
            cityAbadiType = habitatId,
            cityAbadiId = cityId,
            address = addressEditText,
            geoPoint = geo
        )
        addresses.add(address)

        val collectionRelations = this@EditUserProfileFragment.collectionList().map {
            EditPersonArgs.Relation(entityPkId = it.first, relationKindId = it.second)
        }
        relations.addAll(collectionRelations)

        return EditPersonArgs(
            clientName = BuildConfigUtils.getClientName(),
            name = requireView().findViewById<AppCompatEditText>(R.id.firstNameEditText).text.toString(),
            family = requireView().findViewById<AppCompatEditText>(R.id.lastNameEditText).text.toString(),
            nationalId = requireView().findViewById<AppCompatEditText>(R.id.nationalCodeEditText).text.toString(),
            sexId = requireView().findViewById<AppCompatEditText>(R.id.genderEditText).tag as? String,
            birthDate = if (requireView().findViewById<AppCompatEditText>(R.id.birthDateEditText).text.toString().isEmpty()) {
                null
            } else {
                PersianUtils.convertDigitsToLatin(requireView().findViewById<AppCompatEditText>(R.id.birthDateEditText).text.toString())
            },
            contact = contacts,
            address = addresses,
            relation = relations,
        )
    }

    fun passCondition(): Boolean {
        val firstName = requireView().findViewById<AppCompatEditText>(R.id.firstNameEditText).text.toString()
        val lastName = requireView().findViewById<AppCompatEditText>(R.id.lastNameEditText).text.toString()
        val gender = requireView().findViewById<AppCompatEditText>(R.id.genderEditText).text.toString()
        val provinceName = requireView().findViewById<AppCompatTextView>(R.id.provinceTextView).text.toString()
        val cityName = requireView().findViewById<AppCompatTextView>(R.id.cityTextView).text.toString()
        // Checks run in order, and the first failure shows its own toast and returns false. For
        // example, a first name of "Al" fails the length check, and "Ali" passes length but fails
        // the Latin-letter check.
        val latinLetters = "[a-zA-Z]+".toRegex()
        // Matches any printable ASCII character other than space (! through ~), so ASCII digits
        // and punctuation are rejected. latinLetters runs first, so Latin letters get their own
        // message.
        val printableAscii =  "[!-~]+".toRegex()
        val passedConditions = if (firstName.isBlank()) {
            showToast("نام خود را وارد کنید")
            false
        } else if (firstName.length < 3){
            showToast("برای نام حداقل تعداد سه حرف!")
            false
        } else if (latinLetters.containsMatchIn(firstName)) {
            showToast("نام خود را فارسی وارد کنید")
            false
        } else if (printableAscii.containsMatchIn(firstName)) {
            showToast("در نام از کارکتر غیرمجاز استفاده شده است")
            false
        } else if (lastName.isBlank()) {
            showToast("نام خانوادگی خود را وارد کنید")
            false
        } else if (lastName.length < 3) {
            showToast("برای نام خانوادگی حداقل تعداد سه حرف!")
            false
        } else if (latinLetters.containsMatchIn(lastName)) {
            showToast("نام خانوادگی خود را فارسی وارد کنید")
            false
        } else if (printableAscii.containsMatchIn(lastName)) {
            showToast("در نام خانوادگی از کارکتر غیرمجاز استفاده شده است")
            false
        } else if (gender == "نامشخص" || gender.isEmpty()) {
            showToast("جنسیت خود را مشخص کنید")
            false
        } else if (provinceName == "انتخاب کنید") {
            showToast("استان انتخاب نشده است")
            false
        } else if (cityName == "انتخاب کنید") {
            showToast("شهر یا آبادی انتخاب نشده است")
            false
        } else if (sharedViewModel.dataList.value.isNullOrEmpty()) {
            showToast("حداقل یک مهارت انتخاب کنید")
            false
        } else {
            // Province or city text can be empty without matching the select placeholder, so this
            // last check still rejects an empty province or city.
            if (firstName.isEmpty() || lastName.isEmpty() || gender.isEmpty() || provinceName.isEmpty() || cityName.isEmpty()) {
                showToast("اطلاعات را تکمیل نمایید")
                false
            } else {
                true
            }
        }
        return passedConditions
    }
}
