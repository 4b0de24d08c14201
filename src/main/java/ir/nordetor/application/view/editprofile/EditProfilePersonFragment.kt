/*
 * Runs a person-profile edit form: setProfileData fills the fixed fields and adds extra rows from
 * a server result. Bottom sheets, the date picker, the location and collection activities and the
 * photo cropper then write display text and ids into view text and tags. collectInfo reads those
 * tags back into an EditPersonArgs request, so for any picked value the tag, not the visible text,
 * is what gets sent. Skills live in the activity-scoped SharedViewModel.dataList; an observer and
 * the adapter's toggle callback keep the list view in step with it, and a sticky EventBus event
 * can reset it to the loaded profile skills. The cropped avatar is held as bytes until
 * uploadAvatar, a suspend function, posts it, while checkInformation and passCondition are checks
 * a caller runs before submitting.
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
import android.widget.EditText
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.forEach
import androidx.core.view.isGone
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aminography.primecalendar.PrimeCalendar
import com.aminography.primecalendar.common.CalendarFactory
import com.aminography.primecalendar.common.CalendarType
import com.aminography.primedatepicker.PickType
import com.google.android.gms.maps.model.LatLng

import ir.nordetor.application.R
import ir.nordetor.application.logic.webservice.FileUploader
import ir.nordetor.application.logic.webservice.argument.persons.EditPersonArgs
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.login.register.RegisterResponseDC
import ir.nordetor.application.model.remote.people.skillselection.categoriesAndSkills.Children
import ir.nordetor.application.model.remote.response.apps.SkillsResponseModel
import ir.nordetor.application.model.remote.response.datavalues.CollectionsResponseModel
import ir.nordetor.application.model.remote.response.persons.PersonProfileResponseModel
import ir.nordetor.application.tools.PersianUtils
import ir.nordetor.application.tools.extension.BuildConfigUtils
import ir.nordetor.application.tools.extension.adjustFontSize
import ir.nordetor.application.tools.extension.findViewByIdExt
import ir.nordetor.application.tools.extension.generateRandomId
import ir.nordetor.application.tools.extension.loadImage
import ir.nordetor.application.tools.extension.showToast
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
import ir.nordetor.application.view.people.dialog.skillselection.ISkillSelectionDialogFragmentCallback
import ir.nordetor.application.view.profile.ContactType
import ir.nordetor.application.view.skillLimit.SkillLimitDialogFragment

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.fragment_edit_person_profile.*
import kotlinx.android.synthetic.main.layout_collection_info_item.view.*
import kotlinx.android.synthetic.main.layout_contact_info_email_item.view.*
import kotlinx.android.synthetic.main.layout_contact_info_social_item.view.idEdiText
import kotlinx.android.synthetic.main.layout_contact_info_social_item.view.nameTextView_profile
import kotlinx.android.synthetic.main.layout_skill_info_item.view.textView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EditProfilePersonFragment :
        BaseFragment(R.layout.fragment_edit_person_profile),
        ISkillSelectionDialogFragmentCallback,
        DatePickerBottomSheet.OnDayPickedListener,
        IItemListBottomSheetDialogFragmentCallback,
        ImageCropperDialogFragment.OnCropImageCallback {

    companion object {
        /**
         * Earliest pickable birth year in the Persian calendar; the picker sets it with month
         * index 0 and day 1, so the earliest date is the first day of that year.
         */
        const val MIN_BIRTH_YEAR = 1300

        /**
         * Attaches an empty arguments Bundle, so arguments is non-null even though no keys are
         * read here.
         */
        fun newInstance(): EditProfilePersonFragment {
            val fragment = EditProfilePersonFragment()

            val args = Bundle()
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * Each tap on the birth date field replaces this with a new picker, so it only refers to the
     * latest one.
     */
    private var datePicker: DatePickerBottomSheet? = null
    /**
     * Set by setProfileData and read later by injectSkillsIntoLiveData and getData to rebuild the
     * skill list; both yield a null list while this is still null.
     */
    private var profileData: PersonProfileResponseModel.Result? = null
    /**
     * Assigned at the end of onInitViews; the avatar click, activity results and permission
     * results all use it, so they rely on that assignment having run.
     */
    private lateinit var choosePhotoHelper: ChoosePhotoHelper
    /**
     * Stays null until a crop succeeds; uploadAvatar treats null as nothing to upload and only
     * dismisses the progress dialog.
     */
    private var avatarByteArray: ByteArray? = null
    /**
     * Created in updateSetShowAdapterData; getData checks isInitialized before using it because
     * the sticky event can arrive before any profile is loaded.
     */
    private lateinit var nUniqueSkillsAdapter: NUniqueSkillsAdapter
    /**
     * Scoped to the hosting activity, so the skill list outlives this fragment and is shared with
     * any other fragment of that activity that asks for SharedViewModel.
     */
    private val sharedViewModel: SharedViewModel by activityViewModels()

    /**
     * Each counter tracks the extra rows in its container: the add function increments it and the
     * row's remove click decrements it. The add buttons allow an add while emailCount and
     * phoneCount are at most 9 and socialCount at most 14, giving caps of 10, 10 and 15 extra rows
     * beyond the fixed first field. Rows added while loading a profile count too.
     */
    var emailCount = 0
    var phoneCount = 0
    var socialCount = 0

    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
        avatarImageView.setBackgroundResource(R.drawable.bordered_circle_gray)

        // Paired with the unregister in onDestroy. Because getData is sticky, an earlier
        // ToRemoveDataList is delivered during this call, while profileData is still null.
        EventBus.getDefault().register(this)

        firstNameEditText.adjustFontSize()
        lastNameEditText.adjustFontSize()
        emailEditText.adjustFontSize()
        phoneNumberEditText.adjustFontSize()
        socialNetworkIdEditText.adjustFontSize()
        addressEditText.adjustFontSize()

        // The callback is enabled and tied to this fragment's lifecycle, so while it is active a
        // back press only reveals the dialogSaveDataEditProfileFrag layout; it never pops or
        // finishes anything itself.
        requireActivity().onBackPressedDispatcher
                .addCallback(
                        this,
                        object : OnBackPressedCallback(true) {
                            override fun handleOnBackPressed() {
                                view?.findViewByIdExt<ConstraintLayout>(R.id.dialogSaveDataEditProfileFrag)
                                        ?.let { context?.showWidget(it) }
                            }
                        }
                )

        genderEditText.setOnClickListener {
            GenderListBottomSheetDialogFragment.newInstance()
                    .registerCallback(this)
                    .show(fragmentManager)
        }

        profileRecyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        }

        skillSelectionButton.setOnClickListener {
            // childCount counts the child views attached to the RecyclerView; at 15 or more the
            // limit dialog opens instead of the selection dialog.
            if (profileRecyclerView.childCount >= 15) {
                SkillLimitDialogFragment.newInstance().show(fragmentManager)
            } else {
                UniqueSkillSelectionDialogFragment.newInstance()
                        .show(fragmentManager)
            }
        }
        birthDateEditText.setOnClickListener {
            GenderListBottomSheetDialogFragment.newInstance()
                    .registerCallback(this)
                    .show(fragmentManager)
        }

        // This second listener replaces the one set just above, so a tap on the birth date field
        // opens only the date picker.
        birthDateEditText.setOnClickListener {
            // today serves as both the initial and the preselected date; minDate starts as today
            // and is then moved back to MIN_BIRTH_YEAR.
            val today = CalendarFactory.newInstance(CalendarType.PERSIAN)
            val minDate = CalendarFactory.newInstance(CalendarType.PERSIAN)
            minDate.set(MIN_BIRTH_YEAR, 0, 1)
            datePicker =
                    DatePickerBottomSheet.newInstance(
                            initDate = today,
                            minDate = minDate,
                            selectedDate = today,
                            pickType = PickType.SINGLE,
                            fontPath = "fonts/IRANSansFaNum.ttf"
                    )
            // The picked date comes back through onSingleDayPicked.
            datePicker?.setOnDateSetListener(this)
            datePicker?.show(fragmentManager)
        }

        provinceTextView.setOnClickListener {
            ProvinceListBottomSheetDialogFragment.newInstance()
                    .registerCallback(this@EditProfilePersonFragment)
                    .show(fragmentManager)
        }

        // City and village lists differ, so flipping the switch invalidates the current choice:
        // the label goes back to the select text and the tag, which collectInfo sends as
        // cityAbadiId, is cleared.
        habitatSwitch.setOnCheckedChangeListener { _, _ ->
            cityTextView.text = getString(R.string.select)
            cityTextView.tag = null
        }

        cityTextView.setOnClickListener {
            // The province id comes from provinceTextView.tag, null until a province is picked,
            // and the switch state picks between city and village listings.
            CityListBottomSheetDialogFragment.newInstance(
                            provinceTextView.tag as String?,
                            habitatSwitch.isChecked
                    )
                    .registerCallback(this@EditProfilePersonFragment)
                    .show(fragmentManager)
        }
        // The chosen point comes back in onActivityResult under
        // LocationPickerActivity.REQUEST_CODE.
        geoLocationTextView.setOnClickListener { LocationPickerActivity.start(this@EditProfilePersonFragment) }

        addEmailCardView.setOnClickListener {
            if (emailCount<=9) {
                addEmail()
            }else{
                showToast("محدودیت تعداد مجاز")
            }
        }

        addPhoneNumberCardView.setOnClickListener {
            if (phoneCount<=9)addPhoneNumber()
            else{
                showToast("محدودیت تعداد مجاز")
            }

        }

        addSocialNetworkCardView.setOnClickListener {
            if (socialCount<=14) addSocialNetwork()
            else{
                showToast("محدودیت تعداد مجاز")
            }
        }

        socialNetworkNameTextView.setOnClickListener {
            // Registering the main label as host view lets the SOCIAL_NETWORK branch of
            // onBottomSheetItemClicked write the picked title and id straight into it.
            SocialNetworkListBottomSheetDialogFragment.newInstance()
                    .registerHostView(socialNetworkNameTextView)
                    .registerCallback(this@EditProfilePersonFragment)
                    .show(fragmentManager)
        }

        // Picked collections come back in onActivityResult under CollectionsActivity.REQUEST_CODE.
        addCollectionButton.setOnClickListener { CollectionsActivity.start(this@EditProfilePersonFragment) }

        changeAvatarCardView.setOnClickListener { choosePhotoHelper.showChooser() }

        // asUri delivers the chosen image as a Uri. A null Uri resets the avatar to the camera
        // placeholder; otherwise the cropper opens and reports through onSuccessCrop or
        // onErrorCrop.
        choosePhotoHelper =
                ChoosePhotoHelper.with(this@EditProfilePersonFragment)
                        .asUri()
                        .build(
                                object : ChoosePhotoCallback<Uri> {
                                    override fun onChoose(uri: Uri?) {
                                        if (uri == null) {
                                            avatarImageView.loadImage(
                                                    "",
                                                    true,
                                                    R.drawable.ic_camera_gray_64dp
                                            )
                                        } else {
                                            ImageCropperDialogFragment.newInstance(uri)
                                                    .registerCallback(this@EditProfilePersonFragment)
                                                    .show(parentFragmentManager)
                                        }
                                    }
                                }
                        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Uses onDestroy, not onDestroyView, so the subscription lasts as long as the fragment
        // instance that registered in onInitViews.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Required by the listener interface; the picker is opened with PickType.SINGLE, so only
     * onSingleDayPicked receives results.
     */
    override fun onRangeDaysPicked(startDay: PrimeCalendar, endDay: PrimeCalendar) {}

    override fun onSingleDayPicked(singleDay: PrimeCalendar) {
        // This text may hold Persian digits; collectInfo converts them to Latin digits before
        // sending.
        birthDateEditText.setText(singleDay.shortDateString)
    }

    /**
     * Needs a first and last name, a gender other than the "unspecified" label, non-blank text in
     * phoneNumberEditText, and a province other than the "select" label. On any miss, the form
     * scrolls to the top and shows the error banner.
     */
    fun checkInformation(): Boolean {
        val firstName = firstNameEditText.text.toString()
        val lastNameString = lastNameEditText.text.toString()
        val phoneNumberString = phoneNumberEditText.text.toString()
        // Names only need to be non-empty here, while the phone must be non-blank, so a name made
        // of spaces passes this check.
        if (firstName.isNotEmpty() && lastNameString.isNotEmpty()) {
            val genderString = genderEditText.text.toString()
            if (genderString != "نامشخص") {
                if (phoneNumberString.isNotBlank()) {
                    val provinceString = provinceTextView.text.toString()
                    if (provinceString != "انتخاب کنید") {
                        return true
                    }
                }
            }
        }
        // Every failed check ends here; this method only shows the banner and never hides it
        // again.
        nestedScrollViewEditProfile.smoothScrollTo(0, 0)
        txtErrorMassage.visibility = View.VISIBLE

        return false
    }

    private fun addEmail(email: String? = null) {
        // attachToRoot is false so the row takes layout params from the container but is only
        // added after its remove handler and text are set.
        val layout =
                LayoutInflater.from(activityContext).inflate(
                        R.layout.layout_contact_info_email_item,
                        extraEmailContainerLinearLayout,
                        false
                )
        // Raised before the row is added; the remove click below lowers it again and drops the
        // row.
        emailCount++

        layout.removeCardView.setOnClickListener {
            emailCount--
            extraEmailContainerLinearLayout.removeView(layout)
        }
        layout.editText.adjustFontSize()
        // A null email, as from the add button, leaves the new row empty.
        layout.editText.setText(email)
        extraEmailContainerLinearLayout.addView(layout)
    }

    private fun addPhoneNumber(phoneNumber: String? = null) {
        val layout =
                LayoutInflater.from(activityContext).inflate(
                        R.layout.layout_contact_info_phone_item,
                        extraPhoneNumberContainerLinearLayout,
                        false
                )
       // Same counting pattern as emails: raised here, lowered by the row's remove click.
       phoneCount++

        layout.removeCardView.setOnClickListener {
            phoneCount--
            extraPhoneNumberContainerLinearLayout.removeView(layout)
        }
        layout.editText.adjustFontSize()
        layout.editText.setText(phoneNumber)
        extraPhoneNumberContainerLinearLayout.addView(layout)
    }

    /**
     * Arguments are display name, account id, then usage id; the usage id goes into the label's
     * tag, which socialNetworkList later sends.
     */
    private fun addSocialNetwork(socialNetwork: String? = null, accountId: String? = null, usageId: String? = null,) {
        val layout =
                LayoutInflater.from(activityContext).inflate(
                        R.layout.layout_contact_info_social_item,
                        extraSocialNetworkContainerLinearLayout,
                        false
                )
        socialCount++
        layout.removeCardView.setOnClickListener {
            socialCount--
            extraSocialNetworkContainerLinearLayout.removeView(layout)
        }

        // Each row's label opens its own picker with itself as host view, so the picked name and
        // id land on this row only.
        layout.nameTextView_profile.setOnClickListener {
            SocialNetworkListBottomSheetDialogFragment.newInstance()
                .registerHostView(it)
                .registerCallback(this@EditProfilePersonFragment)
                .show(fragmentManager)
        }
        layout.nameTextView_profile.text = socialNetwork
        layout.nameTextView_profile.tag = usageId
        layout.idEdiText.adjustFontSize()
        layout.idEdiText.setText(accountId)

        // The row joins the container before the watcher is attached.
        extraSocialNetworkContainerLinearLayout.addView(layout)


        // Attached after the account id was set, so a loaded value is not filtered; only later
        // edits are.
        layout.idEdiText.addTextChangedListener(
            object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Any letter in the Persian range is removed. The setText re-enters this watcher, which
            // then finds no such letter and changes nothing.
            override fun afterTextChanged(editable: Editable?) {
                val text = editable.toString()
                val pattern = Regex("[ا-ی]+" )
                if (text.isNotEmpty() && pattern.containsMatchIn(text)) {
                    val str = text.replace(pattern, "")
                    layout.idEdiText.setText(str)
                    // setText resets the cursor, so it is moved to the end of the cleaned text to
                    // keep typing at the end.
                    layout.idEdiText.setSelection(str.length)
                    this@EditProfilePersonFragment.showToast("استفاده از کارکتر فارسی مجاز نیست")

                }
            }
        })
    }

    fun setProfileData(data: PersonProfileResponseModel.Result?) {
        profileData = data
        // A null result is still stored, and the form is left unchanged.
        profileData ?: return

        // Only the first person entry fills the avatar, names, gender and birth date.
        profileData?.person?.get(0)?.let {
            avatarImageView.loadImage(
                    it.avatar,
                    true,
                    R.drawable.ic_camera_gray_64dp
            )

            firstNameEditText.setText(it.name)

            lastNameEditText.setText(it.family)

            // A blank sexName leaves the gender field and its tag as they were, so the checks see
            // the layout default.
            if (!it.sexName.isNullOrBlank()) {
                genderEditText.apply {
                    setText(it.sexName)
                    tag = it.sexId
                }
            }

            if (!it.birthDate.isNullOrBlank()) {
                birthDateEditText.setText(it.birthDate)
            }
        }

        // Groups contacts by typeId, keeping server order within each group; for example [email a,
        // mobile m, email b] gives EMAIL to [a, b] and MOBILE to [m].
        val contactTypeToContactsMap = mutableMapOf<String?, MutableList<PersonProfileResponseModel.Contact>>()

        profileData?.contacts?.forEach {
            if (!contactTypeToContactsMap.containsKey(it.typeId)) {
                contactTypeToContactsMap[it.typeId] = mutableListOf()
            }
            contactTypeToContactsMap[it.typeId]?.add(it)
        }
        // The first contact of a type fills the fixed field and the rest become extra rows; three
        // emails put one in emailEditText and add two rows, leaving emailCount at 2.
        contactTypeToContactsMap[ContactType.EMAIL.code]?.forEachIndexed { idx, contact ->
            if (idx == 0) {
                emailEditText.setText(contact.value)
            } else {
                addEmail(contact.value)
            }
        }

        contactTypeToContactsMap[ContactType.MOBILE.code]?.forEachIndexed { idx, contact ->
            if (idx == 0) {
                phoneNumberEditText.setText(contact.value)
            } else {
                addPhoneNumber(contact.value)
            }
        }

        // Index 0 also sets the main label's tag to usageId, which socialNetworkList needs
        // non-null before it sends the main entry.
        contactTypeToContactsMap[ContactType.SOCIAL.code]?.forEachIndexed { idx, contact ->
            if (idx == 0) {
                //then this is main social network

                socialNetworkNameTextView.text = contact.usageName
                socialNetworkNameTextView.tag = contact.usageId
                socialNetworkIdEditText.setText(contact.value)
            } else {
                addSocialNetwork(contact.usageName,contact.value, contact.usageId)
            }
        }
        // Order matters: the observer is registered, then the shared list is replaced with the
        // profile skills, then the adapter is created and attached with that current list.
        callingAdapter()
        injectSkillsIntoLiveData()
        updateSetShowAdapterData()

        // Picks the address with the highest id among those whose addressKindName equals the given
        // label; ids 7 and 12 give maxId 12. With none, maxId is null, its string "null" matches
        // no id, and province and city stay unchanged.
        val maxAddressId = mutableListOf<Int>()

        profileData?.addresses?.filter { it.addressKindName == "محدوده فعالیت" }?.forEach {
            maxAddressId.add(it.id.toInt())
        }
        val maxId = maxAddressId.maxOrNull()

        profileData?.addresses?.forEach {

            if (it.id.toString() == maxId.toString()) {
                provinceTextView.text = it.provinceName
                provinceTextView.tag = it.provinceId
                // A village wins over a city. The switch is set before the city label because its
                // change listener resets cityTextView; writing the label afterwards keeps the
                // loaded value.
                if (it.villageName != null) {
                    habitatSwitch.isChecked = false
                    cityTextView.text = it.villageName
                    cityTextView.tag = it.villageId
                } else if (it.cityName != null) {
                    habitatSwitch.isChecked = true
                    cityTextView.text = it.cityName
                    cityTextView.tag = it.cityId
                }
            }
        }

        val list: MutableList<SkillsResponseModel.Record> = profileData?.arzyabi?.map {
            SkillsResponseModel.Record(
                    skillName = it.arzyabiName,
                    skillId = it.arzyabiId
            )
        }?.toMutableList() ?: mutableListOf()

        // Each relation becomes a record with exactly one address entry, so addCollection finds it
        // at index 0.
        val collectionsList: MutableList<CollectionsResponseModel.Record> = profileData?.relation?.map {
            CollectionsResponseModel.Record(
                    pelak = it.entityPelak,
                    name = it.name,
                    address=mutableListOf(CollectionsResponseModel.Address(provinceName = it.provinceName , cityName = it.cityName)),
                    avatar = it.avatar,
                    management_type_id = it.relationKindId,
                    management_type_name = it.relationKind
            )
        }?.toMutableList() ?: mutableListOf()

        // isFromInit carries the saved relation kind id and name into each row's role label, so
        // these rows count in collectionList without a new pick.
        collectionsList.forEach { addCollection(it, true) }
    }



    /**
     * Pushes each later dataList change into the adapter, reading value rather than the callback
     * argument and treating null as an empty list.
     */
    private fun callingAdapter(){

        sharedViewModel.dataList.observe(this, Observer {
            val dataList = sharedViewModel.dataList.value ?: mutableListOf()
            nUniqueSkillsAdapter.setData(dataList)
        })





    }

    /**
     * Replaces the shared list with the profile's skills, or with null when the profile has no
     * arzyabi list.
     */
    private fun injectSkillsIntoLiveData() {
        sharedViewModel.dataList.value =
            profileData?.arzyabi?.map {
                RegisterResponseDC.Data.Arzyabi(
                    it.arzyabiId,
                    it.arzyabiName
                )
            }
    }

    /**
     * The adapter's click callback toggles that skill through updateDataList. The RecyclerView is
     * looked up through view, so nothing is attached when the view is gone.
     */
    private fun updateSetShowAdapterData(){
        nUniqueSkillsAdapter = NUniqueSkillsAdapter(
            {arzyabi ->
                updateDataList(arzyabi.arzyabiId.toString(), arzyabi.arzyabiName.toString())

            }

        )


        nUniqueSkillsAdapter.setData(sharedViewModel.dataList.value ?: mutableListOf())
        view?.findViewByIdExt<RecyclerView>(R.id.profileRecyclerView)?.adapter = nUniqueSkillsAdapter
    }

    /**
     * A toggle: an id already present is removed, otherwise it is added. With [a, b], tapping b
     * gives [a] and tapping c gives [a, b, c]. distinctBy keeps the first entry per id, and
     * assigning value fires the observer that refreshes the adapter.
     */
    private fun updateDataList(skillId: String, skillName: String) {
        val currentList = sharedViewModel.dataList.value ?: emptyList()
        val tempList = currentList.toMutableList()
        val itemToRemove = tempList.find { it.arzyabiId == skillId }

        if (itemToRemove != null) {
            tempList.remove(itemToRemove)
        } else {
            tempList.add(RegisterResponseDC.Data.Arzyabi(skillId, skillName))
        }

        val uniqueList = tempList.distinctBy { it.arzyabiId }
        sharedViewModel.dataList.value = uniqueList
    }


    /**
     * The preview uses the full bitmap; only the modifyResize bytes are kept for uploadAvatar.
     */
    override fun onSuccessCrop(bitmap: Bitmap) {
        avatarImageView.loadImage(bitmap, true, R.drawable.ic_camera_gray_64dp)
        avatarByteArray = bitmap.modifyResize()
    }

    /**
     * Resets only the preview; avatarByteArray keeps any earlier successful crop.
     */
    override fun onErrorCrop() {
        avatarImageView.loadImage("", true, R.drawable.ic_camera_gray_64dp)
    }

    /**
     * A null personCode uploads the signed-in user's avatar under the stored user code; otherwise
     * it uploads for that person. Both calls use the same access token, a random .jpg file name
     * and the same remaining arguments. The call runs in the caller's coroutine context, and the
     * result is handed to handleAvatarUpload on Dispatchers.Main.
     */
    suspend fun uploadAvatar(personCode: String?) {
        if (avatarByteArray != null) {
            val resource = if (personCode == null) {
                FileUploader.userAvatar(
                        PreferenceManager.getInstance(activityContext).accessToken,
                        PreferenceManager.getInstance(activityContext).userCode,
                        generateRandomId() + ".jpg",
                        4,
                        3,
                        avatarByteArray!!,
                        "profile avatar",
                        1
                )
            } else {

                FileUploader.personAvatar(
                        PreferenceManager.getInstance(activityContext).accessToken,
                        personCode,
                        generateRandomId() + ".jpg",
                        4,
                        3,
                        avatarByteArray!!,
                        "profile avatar",
                        1
                )
            }

            withContext(Dispatchers.Main) { handleAvatarUpload(resource) }
        } else {
            // With no cropped image there is no request, so only the progress dialog is dismissed.
            ProgressDialogManager.getInstance(activity!!).dismiss()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 12: collections picker, 13: location picker
        if (requestCode == CollectionsActivity.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Each value in the returned map becomes a collection row; the keys are not used.
                val collectionMap = data?.getSerializableExtra(CollectionsActivity.ARG_SELECTED_COLLECTIONS) as HashMap<String, CollectionsResponseModel.Record>
                onCollectionsSelected(collectionMap)
            }
        } else if (requestCode == LocationPickerActivity.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                val selectedLocation = data?.getParcelableExtra<LatLng>(LocationPickerActivity.ARG_SELECTED_LOCATION)

                // The display shows six decimals, for example 51.389 as "51.389000". The tag keeps
                // full precision as "lat,lon" with no space, and collectInfo sends it as
                // geoPoint.
                geoLocationTextView.text =
                        "${DecimalFormat("##.000000").format(selectedLocation?.latitude)}, ${DecimalFormat(
                                "##.000000"
                        ).format(selectedLocation?.longitude)}"

                geoLocationTextView.tag = "${selectedLocation?.latitude},${selectedLocation?.longitude}"
            }
        } else {
            // Any other request code goes to the photo helper, which handles its own camera and
            // gallery results.
            choosePhotoHelper.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded so the photo helper can continue once its permission request is answered.
        choosePhotoHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Each entry is shown as parent and skill name joined by " . ", so parent "A" and skill "B"
     * give "A . B"; an empty selection hides skillTitle.
     */
    override fun onSkillSetSelected(skillMap: List<Children>) {
        skillTitle.isGone = skillMap.isEmpty()
        profileRecyclerView.removeAllViews()
        for (info in skillMap) {
            addSkill(info.skill_parent_name + " . " + info.skill_name)
        }
    }

    override fun onBottomSheetItemClicked(
            filterItem: FilterItem,
            dataHolder: ItemListDataHolder,
            hostView: View?
    ) {

        when (filterItem) {
            // A new province invalidates the city: the label and tag are reset and the switch goes
            // back to city. Setting the switch fires its listener, which resets cityTextView the
            // same way.
            FilterItem.PROVINCE -> {
                with(provinceTextView) {
                    text = dataHolder.title
                    tag = dataHolder.id
                }

                with(cityTextView) {
                    text = getString(R.string.select)
                    tag = null
                }

                with(habitatSwitch) {
                    isChecked = true
                }
            }

            FilterItem.CITY -> {
                with(cityTextView) {
                    text = dataHolder.title
                    tag = dataHolder.id
                }
            }

            FilterItem.GENDER -> {
                with(genderEditText) {
                    setText(dataHolder.title)
                    tag = dataHolder.id
                }
            }

            FilterItem.SOCIAL_NETWORK -> {
                // hostView is the label registered with the sheet, either the main social label or
                // a row's label, and is expected to be a TextView.
                val title = hostView as TextView
                title.text = dataHolder.title
                title.tag = dataHolder.id
            }

            FilterItem.RELATION_KIND -> {
                // Used by the role label of a collection row; its tag becomes the relation kind id
                // that collectionList pairs with the entity.
                val title = hostView as TextView
                title.text = dataHolder.title
                title.tag = dataHolder.id
            }

            else -> return
        }
    }

    private fun addSkill(record: String) {
        val inflater = activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent, so no container layout params are applied; the joined label
        // goes into both text and tag.
        val view = inflater.inflate(R.layout.layout_skill_info_item, null)

        view.textView.text = record
        view.textView.tag = record
        // Removing a row hides skillTitle once no child is left in profileRecyclerView.
        view.removeImageView.setOnClickListener {
            profileRecyclerView.removeView(view)
            skillTitle.isGone = profileRecyclerView.childCount == 0
        }
    }

    private fun addCollection(record: CollectionsResponseModel.Record, isFromInit: Boolean = false) {
        val inflater = activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.layout_collection_info_item, null)

        view.titleTextView.text = record.name
        // The whole record sits in the tag so collectionList can later read its pelak.
        view.titleTextView.tag = record

        view.cityTextView.text = record.address?.get(0)?.cityName

        view.provinceTextView.text = record.address?.get(0)?.provinceName

        view.imageView.loadImage(record.avatar, true, R.drawable.default_placeholder_circle)

        // Rows from the collections picker start with no role tag, and collectionList skips them
        // until a relation kind is picked.
        if (isFromInit) {
            record.management_type_id?.also {
                view.roleTextView.tag = it
                view.roleTextView.text = record.management_type_name
            }
        }

        // Removing the view is all it takes to drop the relation, since collectionList reads only
        // what is in the container.
        view.removeImageView.setOnClickListener { collectionContainerLinearLayout.removeView(view) }
        // The picked relation kind's title and id are written back into this role label through
        // the RELATION_KIND branch.
        view.roleTextView.setOnClickListener {
            RelationKindListBottomSheetDialogFragment.newInstance()
                    .registerHostView(hostView = it)
                    .registerCallback(this@EditProfilePersonFragment)
                    .show(fragmentManager)
        }

        collectionContainerLinearLayout.addView(view)
    }

    private fun onCollectionsSelected(collectionMap: Map<String, CollectionsResponseModel.Record>) {
        // Rows are added in the map's iteration order.
        for (entry in collectionMap) {
            addCollection(entry.value)
        }
    }



    /**
     * The main field comes first, then extra rows in container order, skipping blanks; a blank
     * main field with rows "x" and " " gives ["x"].
     */
    private fun emailList(): List<String> {
        val list = mutableListOf<String>()

        if (emailEditText.text.toString().isNotBlank()) {
            list.add(emailEditText.text.toString())
        }

        extraEmailContainerLinearLayout.forEach {
            val str = it.findViewById<EditText>(R.id.editText).text.toString()

            if (str.isNotBlank()) {
                list.add(str)
            }
        }

        return list
    }

    private fun phoneNumberList(): List<String> {
        val list = mutableListOf<String>()

        if (phoneNumberEditText.text.toString().isNotBlank()) {
            list.add(phoneNumberEditText.text.toString())
        }

        extraPhoneNumberContainerLinearLayout.forEach {
            val str = it.findViewById<EditText>(R.id.editText).text.toString()

            if (str.isNotBlank()) {
                list.add(str)
            }
        }

        return list
    }

    /**
     * Each Triple is account id, display name, usage id. The main entry needs a tag and a
     * non-blank id, while extra rows are added without those checks, blank id or null tag
     * included.
     */
    private fun socialNetworkList(): List<Triple<String, String, String?>> {

        val list = mutableListOf<Triple<String, String, String?>>()

        if (socialNetworkNameTextView.tag != null && socialNetworkIdEditText.text.toString().isNotBlank()) {
            list.add(Triple(socialNetworkIdEditText.text.toString(), socialNetworkNameTextView.text.toString(), socialNetworkNameTextView.tag as String))
        }

        extraSocialNetworkContainerLinearLayout.forEach {
            val id = it.findViewById<EditText>(R.id.idEdiText).text.toString()
            val name = it.findViewById<TextView>(R.id.nameTextView_profile).text.toString()
            val tag = it.findViewById<TextView>(R.id.nameTextView_profile).tag as? String?
            list.add(Triple(id, name, tag))
        }

        return list
    }

    /**
     * Each pair is (pelak, relation kind id); rows missing either tag are left out.
     */
    private fun collectionList(): List<Pair<String, String>> {
        val list = mutableListOf<Pair<String, String>>()

        collectionContainerLinearLayout.forEach {
            val record = it.findViewById<TextView>(R.id.titleTextView).tag as? CollectionsResponseModel.Record?
            val role = it.findViewById<TextView>(R.id.roleTextView).tag as? String?

            if (record != null && role != null) {
                list.add(Pair(record.pelak, role))
            }
        }

        return list
    }

    fun getCollectionContainerChildCount(): Int {
        return collectionContainerLinearLayout.childCount
    }

    /**
     * Sticky, so an event posted before registration is still delivered, and MAIN delivers on the
     * main thread. When event.it is true the shared list goes back to the loaded profile skills,
     * which is null before setProfileData runs.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun getData(event: ToRemoveDataList) {
        if (event.it) {
            sharedViewModel.dataList.value = profileData?.arzyabi?.map {
                RegisterResponseDC.Data.Arzyabi(
                    it.arzyabiId,
                    it.arzyabiName
                )
            }
            if (::nUniqueSkillsAdapter.isInitialized) {
                nUniqueSkillsAdapter.setData(sharedViewModel.dataList.value ?: mutableListOf())
            }

        }

    }

    fun collectInfo(): EditPersonArgs {
        val contactList = mutableListOf<EditPersonArgs.Contact>()
        // Contacts are sent in the order emails, mobiles, then social accounts.
        contactList.addAll(emailList().map { EditPersonArgs.Contact(ContactType.EMAIL.code, it) })
        contactList.addAll(phoneNumberList().map { EditPersonArgs.Contact(ContactType.MOBILE.code, it) })
        contactList.addAll(socialNetworkList().map {


            // Only the account id and usage id are sent; the display name in the Triple's second
            // slot is dropped.
            EditPersonArgs.Contact(ContactType.SOCIAL.code, it.first, usageId = it.third)
        })

        val addressList = mutableListOf<EditPersonArgs.Address>()
        // The as? casts turn a missing or non-String tag into null instead of throwing.
        val province = provinceTextView.tag as? String?
        val addKind = if (habitatSwitch.isChecked) {
            "city"
        } else {
            "abadi"
        }
        val city = cityTextView.tag as? String
        val address = addressEditText.text.toString()
        val geoL = geoLocationTextView.tag as? String?
        addressList.add(
                EditPersonArgs.Address(
                        addressKindId = "4",
                        provinceId = province,
                        cityAbadiType = addKind,
                        cityAbadiId = city,
                        address = address,
                        geoPoint = geoL
                )
        )

        val relationList = mutableListOf<EditPersonArgs.Relation>()

        relationList.addAll(collectionList().map { EditPersonArgs.Relation(relationKindId = it.second, entityPkId = it.first) })

        return EditPersonArgs(
                clientName = BuildConfigUtils.getClientName(),
                name = firstNameEditText.text.toString(),
                family = lastNameEditText.text.toString(),
                sexId = genderEditText.tag as? String?,
                birthDate = birthDateEditText.text.toString().let {
                    // An empty birth date is sent as null; otherwise its digits are converted to
                    // Latin.
                    if (it.isNotEmpty()) {
                        PersianUtils.convertDigitsToLatin(it)
                    } else {
                        null
                    }
                },
                contact = contactList,
                address = addressList,
                relation = relationList
        )

    }


    /**
     * The first branch that matches shows its toast, and only the final completeness branch
     * returns true, so checks run in order; a first name "Al" stops at the length message before
     * any character check.
     */
    fun passCondition(): Boolean {
        val firstName: String = firstNameEditText.text.toString()
        val lastName: String = lastNameEditText.text.toString()
        val gender: String = genderEditText.text.toString()
        val province: String = provinceTextView.text.toString()
        val city: String = cityTextView.text.toString()
        // The second pattern covers printable ASCII from '!' to '~', so digits and punctuation
        // trip it; Latin letters are already caught by the first pattern, and a space falls
        // outside the range.
        val checkBadFormatLetter: Regex = Regex("[a-zA-Z]+")
        val identifyBadCharacters: Regex = Regex("[!-~]+")

        when {
           firstName.isBlank() -> {
               showToast("نام خود را وارد کنید")

           }

           firstName.length < 3 -> {
               showToast("برای نام حداقل تعداد سه حرف!")

           }

            checkBadFormatLetter.containsMatchIn(firstName) -> {
                showToast("نام خود را فارسی وارد کنید")

            }

            identifyBadCharacters.containsMatchIn(firstName) -> {
                showToast("در نام از کارکتر غیرمجاز استفاده شده است")

            }

            lastName.isBlank() -> {
                showToast("نام خانوادگی خود را وارد کنید")

            }

            lastName.length < 3 -> {
                showToast("برای نام خانوادگی حداقل تعداد سه حرف!")

            }
            checkBadFormatLetter.containsMatchIn(lastName) -> {
                showToast("نام خانوادگی خود را فارسی وارد کنید")

            }
            identifyBadCharacters.containsMatchIn(lastName) -> {
                showToast("در نام خانوادگی از کارکتر غیرمجاز استفاده شده است")

            }

            // An empty gender fails as well as the unspecified label.
            gender=="نامشخص" || gender.isEmpty()-> {
                showToast("جنسیت خود را مشخص کنید")

            }


            province == "انتخاب کنید" -> {
                showToast("استان انتخاب نشده است")

            }

            city == "انتخاب کنید" -> {
                showToast("شهر یا آبادی انتخاب نشده است")

            }
            // A null skill list passes this check; only a non-null empty list stops here.
            sharedViewModel.dataList.value != null && sharedViewModel.dataList.value?.isEmpty() == true -> {
                showToast("حداقل یک مهارت انتخاب کنید")

            }

            // By this point names are non-blank and gender is non-empty, so in practice this
            // checks that province and city are non-empty.
            firstName.isNotEmpty() && lastName.isNotEmpty() && gender.isNotEmpty() && province.isNotEmpty() && city.isNotEmpty() -> return true
            else -> {
               showToast("اطلاعات را تکمیل نمایید")
            }
        }
        return false
    }

}
