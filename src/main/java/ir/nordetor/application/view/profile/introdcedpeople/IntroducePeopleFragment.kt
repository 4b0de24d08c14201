/*
 * Collects the details of a new person in one scrolling form: name, national code, gender and
 * birth date, extra email, phone and social rows added at runtime, province, city and map
 * location, related collections, skills and a cropped avatar. Pickers return through the bottom
 * sheet, date, crop and photo callbacks and onActivityResult, which write the visible label into a
 * view's text and the id into its tag. collectInfo later reads those tags back into a
 * RegisterPersonArgs. Skills live in the activity-scoped SharedViewModel, and a sticky
 * ToRemoveDataList event can clear them. passCondition, collectInfo, uploadAvatar, clearFields and
 * gotoMainPage are public so that code outside the fragment can drive the submit flow.
 */
package ir.nordetor.application.view.profile.introdcedpeople

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.forEach
import androidx.core.widget.NestedScrollView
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
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.logic.webservice.argument.persons.RegisterPersonArgs
import ir.nordetor.application.model.remote.login.register.RegisterResponseDC
import ir.nordetor.application.model.remote.people.skillselection.categoriesAndSkills.Children
import ir.nordetor.application.model.remote.response.datavalues.CollectionsResponseModel
import ir.nordetor.application.tools.NationalCodeUtils
import ir.nordetor.application.tools.PersianUtils
import ir.nordetor.application.tools.extension.adjustFontSize
import ir.nordetor.application.tools.extension.findViewByIdExt
import ir.nordetor.application.tools.extension.generateRandomId
import ir.nordetor.application.tools.extension.loadImage
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.view.base.BaseFragment
import ir.nordetor.application.view.component.choosephotohelper.ChoosePhotoHelper
import ir.nordetor.application.view.component.choosephotohelper.callback.ChoosePhotoCallback
import ir.nordetor.application.view.component.choosephotohelper.utils.modifyResize
import ir.nordetor.application.view.component.datepicker.DatePickerBottomSheet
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
import ir.nordetor.application.view.introducepeople.callback.IIntroducePeopleFragmentCallback
import ir.nordetor.application.view.locationpicker.LocationPickerActivity
import ir.nordetor.application.view.login.register.ToRemoveDataList
import ir.nordetor.application.view.login.register.UniqueSkillSelectionDialogFragment
import ir.nordetor.application.view.login.register.adapter.NUniqueSkillsAdapter
import ir.nordetor.application.view.login.register.viewmodel.SharedViewModel
import ir.nordetor.application.view.people.dialog.skillselection.ISkillSelectionDialogFragmentCallback
import ir.nordetor.application.view.profile.ContactType
import ir.nordetor.application.view.skillLimit.SkillLimitDialogFragment

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.fragment_introduce_people.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements the listener interfaces so that every picker it opens can report back to this one
 * instance through registerCallback or setOnDateSetListener(this).
 */
class IntroducePeopleFragment : BaseFragment(R.layout.fragment_introduce_people),
    ISkillSelectionDialogFragmentCallback,
    DatePickerBottomSheet.OnDayPickedListener, IItemListBottomSheetDialogFragmentCallback,
    ImageCropperDialogFragment.OnCropImageCallback {

    /**
     * Set only through registerCallback and read only in gotoMainPage. While it is null, the safe
     * call makes completion do nothing.
     */
    private var callback: IIntroducePeopleFragmentCallback? = null

    /**
     * Returns the fragment itself through apply, so the call can be chained after newInstance.
     */
    fun registerCallback(callback: IIntroducePeopleFragmentCallback) = apply {
        this.callback = callback
    }

    /**
     * Built in onInitViews. onActivityResult and onRequestPermissionsResult forward to it, so
     * either one running before onInitViews would throw UninitializedPropertyAccessException.
     */
    private lateinit var choosePhotoHelper: ChoosePhotoHelper
    /**
     * Holds the resized bytes of the last successful crop and is reset to null by clearFields.
     * uploadAvatarRequest dereferences it with !!, so an upload needs a crop first.
     */
    internal var avatarByteArray: ByteArray? = null
    /**
     * Scoped to the host activity, so its dataList of chosen skills is the same object the skill
     * selection dialog sees.
     */
    private val sharedViewModel: SharedViewModel by activityViewModels()

    private lateinit var nUniqueSkillsAdapter: NUniqueSkillsAdapter

    /**
     * Counts only the extra rows, not the fixed first field. The add buttons allow a new row while
     * the count is at most 9 (14 for social), which gives at most 10 extra email or phone rows and
     * 15 social rows. Remove buttons decrement the count and clearFields resets it.
     */
    var emailCount = 0
    var phoneCount = 0
    var socialCount = 0


    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
        avatarImageView.setBackgroundResource(R.drawable.bordered_circle_gray)
        firstNameEditText.let { it.adjustFontSize() }
        lastNameEditText.let { it.adjustFontSize() }
        nationalCodeEditText.let { it.adjustFontSize() }
        emailEditText.let { it.adjustFontSize() }
        phoneNumberEditText.let { it.adjustFontSize() }
        socialNetworkIdEditText.let { it.adjustFontSize() }
        addressEditText.let { it.adjustFontSize() }

        // Marks the code red only once it reaches exactly 10 characters and fails
        // NationalCodeUtils.isValid. Shorter input stays dark, so a partly typed code is not
        // flagged.
        nationalCodeEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                nationalCodeEditText.setTextColor(
                    ContextCompat.getColor(
                        activityContext,
                        if (s?.length == 10 && !NationalCodeUtils.isValid(s.toString())) R.color.textColorRed else R.color.textColorDark
                    )
                )
            }
        })

        // With reverseLayout set to true, item 0 sits at the bottom, so a skill appended to
        // dataList shows at the top of the list.
        profileRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, true)


        // LiveData delivers to a lifecycle owner only after it has started, and that happens after
        // nUniqueSkillsAdapter is assigned below, so the lateinit is set by the time this observer
        // runs.
        sharedViewModel.dataList.observe(this, Observer {
            nUniqueSkillsAdapter.setData(sharedViewModel.dataList.value ?: arrayListOf())
        })

        // The remove callback goes through updateDataList, which toggles by id. Because the
        // clicked item is already in the list, the toggle removes it, and the observer above then
        // refreshes the adapter.
        nUniqueSkillsAdapter =
            NUniqueSkillsAdapter(itemRemoved = { itemClicked ->
                updateDataList(
                    itemClicked.arzyabiId.toString(),
                    itemClicked.arzyabiName.toString()
                )
            })
        nUniqueSkillsAdapter.setData(sharedViewModel.dataList.value ?: arrayListOf())
        this.view?.findViewByIdExt<RecyclerView>(R.id.profileRecyclerView)
            ?.let { it.adapter = nUniqueSkillsAdapter }


        skillSelectionButton.setOnClickListener {
            // childCount counts the child views currently attached to the RecyclerView. At 15 or
            // more, the limit dialog opens instead of the selection dialog.
            val maxRv = profileRecyclerView.childCount

            if (maxRv >= 15)
                SkillLimitDialogFragment.newInstance().show(fragmentManager)
            else
                UniqueSkillSelectionDialogFragment.newInstance().show(fragmentManager)
        }




        genderEditText.setOnClickListener {
            GenderListBottomSheetDialogFragment.newInstance()
                .registerCallback(this)
                .show(fragmentManager)
        }

        birthDateEditText.setOnClickListener {
            // The picker uses the Persian calendar and opens on today. The earliest selectable
            // date is day 1 of month index 0 in MIN_BIRTH_YEAR, and the latest is today, so future
            // dates cannot be picked.
            val calendarType = CalendarType.PERSIAN
            val today = CalendarFactory.newInstance(calendarType)
            val minDate =
                CalendarFactory.newInstance(calendarType).apply { set(MIN_BIRTH_YEAR, 0, 1) }
            // The picker is kept in the datePicker field. The chosen day comes back through
            // onSingleDayPicked.
            datePicker = DatePickerBottomSheet.newInstance(
                today, minDate, today, pickType = PickType.SINGLE,
                fontPath = "fonts/IRANSansFaNum.ttf"
            )
                .apply {
                    setOnDateSetListener(this@IntroducePeopleFragment)
                }
            datePicker?.show(fragmentManager)
        }

        provinceTextView.setOnClickListener {
            ProvinceListBottomSheetDialogFragment.newInstance()
                .registerCallback(this)
                .show(fragmentManager)
        }

        // The city list depends on the switch (city or village), so any change to it clears the
        // chosen city label and its id tag.
        habitatSwitch.setOnCheckedChangeListener { _, isChecked ->
            cityTextView.text = getString(R.string.select)
            cityTextView.tag = null
        }

        cityTextView.setOnClickListener {
            // The tag holds the province id written by onBottomSheetItemClicked. It is null until
            // a province is picked, and the city sheet receives it as it is.
            val selectedProvinceId = provinceTextView.tag as String?
            val isCity = habitatSwitch.isChecked
            CityListBottomSheetDialogFragment.newInstance(selectedProvinceId, isCity)
                .registerCallback(this)
                .show(fragmentManager)
        }

        // The chosen point is read back in onActivityResult under
        // LocationPickerActivity.REQUEST_CODE.
        geoLocationTextView.setOnClickListener {
            LocationPickerActivity.start(this)
        }


        addEmailCardView.setOnClickListener {
            if (emailCount <= 9) addEmail()
            else showToast("محدودیت تعداد مجاز")
        }

        addPhoneNumberCardView.setOnClickListener {
            if (phoneCount <= 9) addPhoneNumber()
            else showToast("محدودیت تعداد مجاز")
        }

        addSocialNetworkCardView.setOnClickListener {
            if (socialCount <= 14) addSocialNetwork()
            else showToast("محدودیت تعداد مجاز")
        }

        // registerHostView passes the clicked TextView along, so onBottomSheetItemClicked writes
        // the chosen network's title and id into this exact view. The extra social rows and the
        // collection role views use the same mechanism.
        socialNetworkNameTextView.setOnClickListener {
            SocialNetworkListBottomSheetDialogFragment.newInstance()
                .registerHostView(it)
                .registerCallback(this)
                .show(fragmentManager)
        }
        addCollectionButton.setOnClickListener {
            CollectionsActivity.start(this)
        }


        // A null uri resets the avatar to the camera placeholder. Any other uri opens the cropper,
        // whose result arrives in onSuccessCrop or onErrorCrop.
        choosePhotoHelper = ChoosePhotoHelper.with(this)
            .asUri()
            .build(object : ChoosePhotoCallback<Uri> {
                override fun onChoose(uri: Uri?) {
                    if (uri == null)
                        avatarImageView.loadImage(
                            "",
                            true,
                            R.drawable.ic_camera_gray_64dp
                        )
                    else ImageCropperDialogFragment.newInstance(uri)
                        .registerCallback(this@IntroducePeopleFragment)
                        .show(parentFragmentManager)
                }
            })
        changeAvatarCardView.setOnClickListener {
            choosePhotoHelper.showChooser()
        }

        // Submission is delegated to IntroducePersonConfirmClickListener, which receives this
        // fragment.
        confirmCardView.setOnClickListener(IntroducePersonConfirmClickListener(this))
    }


    /**
     * Toggles a skill by id: it removes the skill if present and appends it otherwise. For
     * example, [A, B] with "B" becomes [A], and then "C" gives [A, C]. distinctBy keeps the first
     * entry for each id. Assigning value notifies the observer in onInitViews, which pushes the
     * list to the adapter.
     */
    fun updateDataList(skillId: String, skillName: String) {
        val dataList = sharedViewModel.dataList.value ?: emptyList()
        val newDataList = dataList.toMutableList()

        val itemToRemove = newDataList.find { it.arzyabiId == skillId }
        if (itemToRemove != null) {
            newDataList.remove(itemToRemove)
        } else {
            val newItem = RegisterResponseDC.Data.Arzyabi(skillId, skillName)
            newDataList.add(newItem)
        }

        sharedViewModel.dataList.value = newDataList.distinctBy { it.arzyabiId }
    }

    /**
     * Shows the cropped bitmap and keeps its resized bytes for a later uploadAvatar call.
     */
    override fun onSuccessCrop(bitmap: Bitmap) {
        avatarImageView.loadImage(
            bitmap,
            true,
            R.drawable.ic_camera_gray_64dp
        )
        avatarByteArray = bitmap.modifyResize()
    }

    /**
     * Only the picture is reset here. avatarByteArray keeps its earlier value, so an earlier
     * successful crop is still what would be uploaded.
     */
    override fun onErrorCrop() {
        avatarImageView.loadImage(
            "",
            true,
            R.drawable.ic_camera_gray_64dp
        )
    }

    /**
     * Inflates with attachToRoot set to false, so the row takes layout params from the container
     * but is added explicitly at the end. The counter goes up before the row is attached, and the
     * row's own remove button undoes both the count and the view. The optional email pre-fills the
     * field.
     */
    private fun addEmail(email: String? = null) {
        val inflater =
            LayoutInflater.from(activityContext)
        val item =
            inflater.inflate(
                R.layout.layout_contact_info_email_item,
                extraEmailContainerLinearLayout,
                false
            )
        emailCount++
        item.findViewById<CardView>(R.id.removeCardView).setOnClickListener {
            emailCount--
            extraEmailContainerLinearLayout.removeView(item)
        }
        item.findViewById<EditText>(R.id.editText).let { it.adjustFontSize() }
        item.findViewById<EditText>(R.id.editText).setText(email)
        extraEmailContainerLinearLayout.addView(item)
    }

    /**
     * Works the same way as addEmail, for phone rows and phoneCount.
     */
    private fun addPhoneNumber(phoneNumber: String? = null) {
        val inflater =
            LayoutInflater.from(activityContext)
        val item =
            inflater.inflate(
                R.layout.layout_contact_info_phone_item,
                extraPhoneNumberContainerLinearLayout,
                false
            )
        phoneCount++
        item.findViewById<CardView>(R.id.removeCardView).setOnClickListener {
            phoneCount--
            extraPhoneNumberContainerLinearLayout.removeView(item)
        }
        item.findViewById<EditText>(R.id.editText).let { it.adjustFontSize() }
        item.findViewById<EditText>(R.id.editText).setText(phoneNumber)
        extraPhoneNumberContainerLinearLayout.addView(item)
    }

    /**
     * Works like addEmail, but each row also has its own network name view that opens the network
     * sheet with itself as the host view. Its text and id tag are what socialNetworkList reads
     * back.
     */
    private fun addSocialNetwork(socialNetwork: String? = null, socialId: String? = null) {
        val inflater =
            LayoutInflater.from(activityContext)
        val item =
            inflater.inflate(
                R.layout.layout_contact_info_social_item,
                extraSocialNetworkContainerLinearLayout,
                false
            )
        socialCount++
        item.findViewById<CardView>(R.id.removeCardView).setOnClickListener {
            socialCount--
            extraSocialNetworkContainerLinearLayout.removeView(item)
        }

        item.findViewById<TextView>(R.id.nameTextView_profile).setOnClickListener {
            SocialNetworkListBottomSheetDialogFragment.newInstance()
                .registerHostView(it)
                .registerCallback(this)
                .show(fragmentManager)
        }
        item.findViewById<TextView>(R.id.nameTextView_profile).text = socialNetwork
        item.findViewById<EditText>(R.id.idEdiText).let { it.adjustFontSize() }
        item.findViewById<EditText>(R.id.idEdiText).setText(socialId)

        extraSocialNetworkContainerLinearLayout.addView(item)

        // The watcher is attached after setText(socialId), so a pre-filled id is not filtered.
        item.findViewById<EditText>(R.id.idEdiText).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // setText below re-enters this watcher, but every Persian letter is already
                // removed, so the second pass changes nothing. For example, pasting "ab", a
                // Persian letter, then "cd" ends at "abcd".
                val st = String(s.toString().toCharArray())
                // Persian letters are not allowed in a social network id
                if (st.isNotEmpty() && st.contains("[ا-ی]+".toRegex())) {
                    // Removes every run of Persian letters. The cursor is then moved to the end of
                    // the shorter text, because setText would otherwise reset it.
                    val trimmed = st.replace("[ا-ی]+".toRegex(), "")
                    item.findViewById<EditText>(R.id.idEdiText).setText(trimmed)
                    item.findViewById<EditText>(R.id.idEdiText).setSelection(trimmed.length)
                    showToast("استفاده از کارکتر فارسی مجاز نیست")
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    /**
     * Runs the upload on the IO dispatcher and suspends the caller until the request and its
     * result handling have finished.
     */
    suspend fun uploadAvatar(personCode: String, avatarByteArray: ByteArray?) {
        withContext(Dispatchers.IO) {
            uploadAvatarRequest(avatarByteArray = avatarByteArray, personId = personCode)
        }
    }

    /**
     * Sends the avatar of the newly registered person; UploadAvatarResultHandler takes the result
     * on the main thread.
     */
    private suspend fun uploadAvatarRequest(avatarByteArray: ByteArray?, personId: String) {
        // The file name is a random id plus ".jpg". The token comes from PreferenceManager.
        // avatarByteArray!! throws NullPointerException when no avatar was cropped.
        val resource = FileUploader.personAvatar(
            PreferenceManager.getInstance(activityContext).accessToken,
            personId, generateRandomId() + ".jpg", 4, 3, avatarByteArray!!, "profile avatar", 1
        )
        // Switches to the main dispatcher before building UploadAvatarResultHandler with the
        // server response and this fragment.
        withContext(Dispatchers.Main) { UploadAvatarResultHandler(resource, this@IntroducePeopleFragment).handle() }
    }

    override fun onSkillSetSelected(skillMap: List<Children>) {

    }

    override fun onSingleDayPicked(singleDay: PrimeCalendar) {
        // Stores the picked day's short date string as shown. collectInfo converts its digits to
        // Latin before sending.
        birthDateEditText.setText(singleDay.shortDateString)
    }

    override fun onRangeDaysPicked(startDay: PrimeCalendar, endDay: PrimeCalendar) {}

    /**
     * The fixed field comes first, then the extra rows in container order, and blank entries are
     * skipped. For example, a blank fixed field with rows "a@x" and " " gives ["a@x"].
     */
    private fun emailList(): List<String> {
        val emailList = mutableListOf<String>()
        if (emailEditText.text.toString().isNotBlank())
            emailList.add(emailEditText.text.toString())
        extraEmailContainerLinearLayout.forEach {
            val email =
                it.findViewById<EditText>(R.id.editText).text.toString()
            if (email.isNotBlank())
                emailList.add(email)
        }
        return emailList
    }

    /**
     * Built in the same order as emailList, from the fixed phone field and then the extra phone
     * rows.
     */
    private fun phoneNumberList(): List<String> {
        val phoneNumberList = mutableListOf<String>()
        if (phoneNumberEditText.text.toString().isNotBlank())
            phoneNumberList.add(phoneNumberEditText.text.toString())
        extraPhoneNumberContainerLinearLayout.forEach {
            val phoneNumber =
                it.findViewById<EditText>(R.id.editText).text.toString()
            if (phoneNumber.isNotBlank())
                phoneNumberList.add(phoneNumber)
        }
        return phoneNumberList
    }

    /**
     * Each Triple is (id typed by the user, network title, network value from the tag). A row
     * counts only when a network was picked, which sets its tag, and the id is not blank. The
     * fixed row casts its tag with as String, while the extra rows use as? and skip any tag that
     * is not a String.
     */
    private fun socialNetworkList(): List<Triple<String, String, String>> {
        val socialNetworkList = mutableListOf<Triple<String, String, String>>()
        if (socialNetworkNameTextView.tag != null && socialNetworkIdEditText.text.toString()
                .isNotBlank()
        ) {
            val socialNetworkId = socialNetworkIdEditText.text.toString()
            val socialNetwork = socialNetworkNameTextView.text.toString()
            val socialNetworkValue = socialNetworkNameTextView.tag as String
            socialNetworkList.add(Triple(socialNetworkId, socialNetwork, socialNetworkValue))

        }
        extraSocialNetworkContainerLinearLayout.forEach {
            val socialNetworkId =
                it.findViewById<EditText>(R.id.idEdiText).text.toString()
            val socialNetwork =
                it.findViewById<TextView>(R.id.nameTextView_profile).text.toString()
            val socialNetworkValue =
                it.findViewById<TextView>(R.id.nameTextView_profile).tag as? String
            if (socialNetworkValue != null && socialNetworkId.isNotBlank())
                socialNetworkList.add(Triple(socialNetworkId, socialNetwork, socialNetworkValue))
        }
        return socialNetworkList
    }

    /**
     * Keeps only rows where both the collection record (title tag) and the role id (role tag) are
     * set, pairing the record's pelak with the role. A row whose role was never picked is left
     * out.
     */
    private fun collectionList(): List<Pair<String, String>> {
        val collectionList = mutableListOf<Pair<String, String>>()
        collectionContainerLinearLayout.forEach {
            val collection =
                it.findViewById<TextView>(R.id.titleTextView).tag as? CollectionsResponseModel.Record
            val role =
                it.findViewById<TextView>(R.id.roleTextView).tag as? String
            if (collection != null && role != null)
                collectionList.add(Pair(collection.pelak, role))
        }
        return collectionList
    }

    /**
     * Sticky and delivered on the main thread. A true flag empties dataList and immediately clears
     * the adapter, without waiting for the observer.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun getData(it: ToRemoveDataList) {
        if (it.it) {
            sharedViewModel.dataList.value = null
            nUniqueSkillsAdapter.setData(sharedViewModel.dataList.value ?: arrayListOf())
        }
    }

    /**
     * EventBus throws if the same subscriber registers twice, hence the isRegistered guard.
     */
    override fun onResume() {
        super.onResume()
        // This form's own skill dialog posts while the form is resumed and registered, so an event
        // still pending here came from another screen's dialog.
        EventBus.getDefault().removeStickyEvent(ToRemoveDataList::class.java)
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        // onStop unregisters again after this call. EventBus only logs a warning when
        // unregistering a subscriber that is not registered, so the second call does not throw.
        EventBus.getDefault().unregister(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Dispatches on the request code: location picker, collections picker, and everything else
     * goes to choosePhotoHelper for camera or gallery results.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == LocationPickerActivity.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {

                val selectedLocation = data?.getParcelableExtra<LatLng>(LocationPickerActivity.ARG_SELECTED_LOCATION)
                // The label shows six decimals, so 35.7 is shown as "35.700000". The tag keeps the
                // raw doubles as "lat,lng" with no space, and that tag is what collectInfo sends.
                val df = DecimalFormat("##.000000")

                geoLocationTextView.text =
                    buildString {
                        append(df.format(selectedLocation?.latitude))
                        append(", ")
                        append(df.format(selectedLocation?.longitude))

                    }
                geoLocationTextView.tag =
                    buildString {
                        append(selectedLocation?.latitude)
                        append(',')
                        append(selectedLocation?.longitude)
                    }
            }
        } else if (requestCode == CollectionsActivity.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {

                // The picker returns its selection as a serialized HashMap of records. Only the
                // values are used, and each one becomes a row.
                val selectedData =
                    data?.getSerializableExtra(CollectionsActivity.ARG_SELECTED_COLLECTIONS)
                            as HashMap<String, CollectionsResponseModel.Record>
                onCollectionsSelected(selectedData)
            }
        } else {
            choosePhotoHelper.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards permission results so that choosePhotoHelper can continue a camera or gallery
        // request that was waiting for permission.
        choosePhotoHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


    /**
     * Inflates with a null root, so the row gets no parent layout params before addView. The
     * record is stored in the title tag for collectionList. City and province come from the
     * record's first address, or stay null when there is none.
     */
    private fun addCollection(record: CollectionsResponseModel.Record) {
        val inflater = activityContext.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        val view = inflater.inflate(R.layout.layout_collection_info_item, null)
        view.findViewById<TextView>(R.id.titleTextView).apply {
            text = record.name
            tag = record
        }
        view.findViewById<TextView>(R.id.cityTextView).text = record.address?.firstOrNull()?.cityName
        view.findViewById<TextView>(R.id.provinceTextView).text = record.address?.firstOrNull()?.provinceName

        view.findViewById<ImageView>(R.id.imageView).loadImage(
            record.avatar,
            true,
            R.drawable.default_placeholder_circle
        )

        // Removing the row is enough to drop it from collectionList, because that list is rebuilt
        // from the container's children.
        view.findViewById<ImageView>(R.id.removeImageView).setOnClickListener {
            collectionContainerLinearLayout.removeView(view)
        }

        // The role view starts without a tag. It gets one only when a relation kind is picked
        // through this sheet, which writes into this host view.
        view.findViewById<TextView>(R.id.roleTextView).setOnClickListener { hostView ->
            RelationKindListBottomSheetDialogFragment.newInstance()
                .registerHostView(hostView)
                .registerCallback(this@IntroducePeopleFragment)
                .show(fragmentManager)
        }

        collectionContainerLinearLayout.addView(view)
    }

    /**
     * Adds one row per selected record and does not compare against rows already present, so
     * selecting the same record again adds a second row.
     */
    private fun onCollectionsSelected(collectionMap: Map<String, CollectionsResponseModel.Record>) {
        for ((_, value) in collectionMap) {
            addCollection(value)
        }
    }

    /**
     * Routes each sheet result by FilterItem, writing the title as text and the id as tag.
     * SOCIAL_NETWORK and RELATION_KIND cast hostView, so those sheets must have been given one
     * through registerHostView.
     */
    override fun onBottomSheetItemClicked(
        filterItem: FilterItem,
        dataHolder: ItemListDataHolder,
        hostView: View?
    ) {
        when (filterItem) {
            // A new province invalidates the city, so both the city label and its tag are reset.
            FilterItem.PROVINCE -> {
                provinceTextView.text = dataHolder.title
                provinceTextView.tag = dataHolder.id
                cityTextView.text = getString(R.string.select)
                cityTextView.tag = null
                // Setting isChecked fires the switch listener only when the state actually
                // changes. In that case the city is cleared a second time, with the same result.
                habitatSwitch.isChecked = true
            }
            FilterItem.CITY -> {
                cityTextView.text = dataHolder.title
                cityTextView.tag = dataHolder.id
            }
            FilterItem.GENDER -> {
                genderEditText.setText(dataHolder.title)
                genderEditText.tag = dataHolder.id
                genderEditText.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.textColorDark
                    )
                )
            }
            FilterItem.SOCIAL_NETWORK -> {
                val textView = hostView as TextView
                textView.text = dataHolder.title
                textView.tag = dataHolder.id
            }
            FilterItem.RELATION_KIND -> {
                val textView = hostView as TextView
                textView.text = dataHolder.title
                textView.tag = dataHolder.id

            }
            else -> Unit
        }
    }

    /**
     * Signals the host through the registered callback and does nothing when no callback was
     * registered.
     */
    fun gotoMainPage() {
        callback?.onIntroducePersonCompleted()
    }

    /**
     * Returns the form to its initial state. Views are looked up through view?., so each UI reset
     * is skipped once the view is gone.
     */
    fun clearFields() {
        view?.findViewByIdExt<NestedScrollView>(R.id.rootLayout)?.scrollTo(0, 0)
        avatarByteArray = null
        //Avatar
        view?.findViewByIdExt<ImageView>(R.id.avatarImageView)?.loadImage(
            "",
            true,
            R.drawable.ic_camera_gray_64dp
        )
        //Personal detail
        view?.findViewByIdExt<EditText>(R.id.firstNameEditText)?.setText("")
        view?.findViewByIdExt<EditText>(R.id.lastNameEditText)?.setText("")
        view?.findViewByIdExt<EditText>(R.id.nationalCodeEditText)?.setText("")
        view?.findViewByIdExt<TextView>(R.id.genderEditText)?.setText(R.string.select)
        view?.findViewByIdExt<TextView>(R.id.genderEditText)
            ?.setTextColor(ContextCompat.getColor(requireContext(), R.color.hintTextColor))
        view?.findViewByIdExt<TextView>(R.id.genderEditText)?.tag = null
        view?.findViewByIdExt<EditText>(R.id.birthDateEditText)?.setText("")
        view?.findViewByIdExt<EditText>(R.id.phoneNumberEditText)?.setText("")
        view?.findViewByIdExt<EditText>(R.id.socialNetworkIdEditText)?.setText("")
        view?.findViewByIdExt<TextView>(R.id.socialNetworkNameTextView)?.setText(R.string.social_network)
        view?.findViewByIdExt<TextView>(R.id.socialNetworkNameTextView)?.tag = null
        view?.findViewByIdExt<EditText>(R.id.addressEditText)?.setText("")
        view?.findViewByIdExt<EditText>(R.id.emailEditText)?.setText("")
        //Contact info
        view?.findViewByIdExt<LinearLayout>(R.id.extraEmailContainerLinearLayout)?.removeAllViews()
        view?.findViewByIdExt<LinearLayout>(R.id.extraPhoneNumberContainerLinearLayout)
            ?.removeAllViews()
        view?.findViewByIdExt<LinearLayout>(R.id.extraSocialNetworkContainerLinearLayout)
            ?.removeAllViews()
        // Reset together with removeAllViews above, so the row limits count from zero again.
        emailCount = 0
        phoneCount = 0
        socialCount = 0
        //Relative
        view?.findViewByIdExt<LinearLayout>(R.id.collectionContainerLinearLayout)?.removeAllViews()
        //Address
        view?.findViewByIdExt<TextView>(R.id.socialNetworkNameTextView)?.tag = null
        view?.findViewByIdExt<TextView>(R.id.provinceTextView)?.text = getString(R.string.select)
        view?.findViewByIdExt<TextView>(R.id.provinceTextView)?.tag = null

        view?.findViewByIdExt<TextView>(R.id.cityTextView)?.text = getString(R.string.select)
        view?.findViewByIdExt<TextView>(R.id.cityTextView)?.tag = null
        view?.findViewByIdExt<SwitchCompat>(R.id.habitatSwitch)?.isChecked = true
        //Skills
        nUniqueSkillsAdapter.setData(emptyList())
        sharedViewModel.dataList.postValue(null)
        //Geo location
        view?.findViewByIdExt<TextView>(R.id.geoLocationTextView)?.apply {
            tag = null
            text = getString(R.string.insert_geo_location)
        }

    }

    /**
     * Contacts are ordered as emails, then mobiles, then social ids, and social contacts also
     * carry the network value. Exactly one address is added, using the province and city tags, the
     * switch ("city" or "abadi"), the free text and the location tag. Skill ids come from
     * sharedViewModel.dataList and are null when it is null. An empty birth date becomes null.
     */
    fun collectInfo(): RegisterPersonArgs {
        val contactList = mutableListOf<RegisterPersonArgs.Contact>()
        val addressList = mutableListOf<RegisterPersonArgs.Address>()
        val skillList: List<String> = arzyabi
        val relationList = mutableListOf<RegisterPersonArgs.Relation>()
        val emailList = emailList()
        contactList.addAll(emailList.map { RegisterPersonArgs.Contact(ContactType.EMAIL.code, it) })
        val phoneNumberList = phoneNumberList()
        contactList.addAll(phoneNumberList.map {
            RegisterPersonArgs.Contact(
                ContactType.MOBILE.code,
                it
            )
        })
        val socialNetworkList = socialNetworkList()
        contactList.addAll(socialNetworkList.map {
            RegisterPersonArgs.Contact(
                ContactType.SOCIAL.code,
                it.first,
                it.third
            )
        })

        val selectedProvinceId = provinceTextView.tag as? String
        val realAddressType = if (habitatSwitch.isChecked) "city" else "abadi"
        val selectedCityId = cityTextView.tag as? String
        val completeAddress = addressEditText.text.toString()
        val geoLocation = geoLocationTextView.tag as? String
        addressList.add(
            RegisterPersonArgs.Address(
                4.toString(),
                selectedProvinceId,
                realAddressType,
                selectedCityId,
                completeAddress,
                geoLocation
            )
        )
        relationList.addAll(collectionList().map { RegisterPersonArgs.Relation(it.first, it.second) })

        return RegisterPersonArgs(
            firstNameEditText.text.toString(),
            lastNameEditText.text.toString(),
            sexId = genderEditText.tag as? String,
            birthDate = if (birthDateEditText.text.toString()
                    .isEmpty()
            ) null else PersianUtils.convertDigitsToLatin(birthDateEditText.text.toString()),
            contact = contactList,
            address = addressList,
            arzyabi = sharedViewModel.dataList.value?.map { it.arzyabiId.toString() },
            relation = relationList
        )
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with a toast. Name checks
     * run blank, shorter than 3, any Latin letter, then any other printable ASCII. For example,
     * "Ali" fails the Latin check, while a three-letter Persian name followed by "2" fails the
     * ASCII check. Gender is rejected when empty or equal to either of two fixed labels. Province
     * and city are rejected while they still show the fixed label. At least one skill is required.
     */
    fun passCondition(): Boolean {
        val firstName = firstNameEditText.text.toString()
        val lastName = lastNameEditText.text.toString()
        val gender = genderEditText.text.toString()
        val province = provinceTextView.text.toString()
        val city = cityTextView.text.toString()

        // latinLetters matches any Latin letter, and regexEngChar matches any printable ASCII
        // character from '!' to '~', so digits and punctuation also fail. Space (0x20) is outside
        // that range and is accepted.
        val latinLetters = "[a-zA-Z]+".toRegex()
        val regexEngChar = "[!-~]+".toRegex()

        if (firstName.isBlank()) {
            showToast("نام خود را وارد کنید")
            return false
        } else if (firstName.length < 3) {
            showToast("برای نام حداقل تعداد سه حرف!")
            return false
        } else if (firstName.contains(latinLetters)) {
            showToast("نام خود را فارسی وارد کنید")
            return false
        } else if (firstName.contains(regexEngChar)) {
            showToast("در نام از کارکتر غیرمجاز استفاده شده است")
            return false
        } else if (lastName.isBlank()) {
            showToast("نام خانوادگی خود را وارد کنید")
            return false
        } else if (lastName.length < 3) {
            showToast("برای نام خانوادگی حداقل تعداد سه حرف!")
            return false
        } else if (lastName.contains(latinLetters)) {
            showToast("نام خانوادگی خود را فارسی وارد کنید")
            return false
        } else if (lastName.contains(regexEngChar)) {
            showToast("در نام خانوادگی از کارکتر غیرمجاز استفاده شده است")
            return false
        } else if ((gender == "نامشخص") || (gender == "انتخاب کنید") || (gender.isEmpty())) {
            showToast("جنسیت خود را مشخص کنید")
            return false
        } else if (province == "انتخاب کنید") {
            showToast("استان انتخاب نشده است")
            return false
        } else if (city == "انتخاب کنید") {
            showToast("شهر یا آبادی انتخاب نشده است")
            return false
        } else if (sharedViewModel.dataList.value.isNullOrEmpty()) {
            showToast("حداقل یک مهارت انتخاب کنید")
            return false
        } else {

            // Reached only when every earlier check has passed. It returns true unless one of the
            // five texts is empty.
            return if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName)
                || TextUtils.isEmpty(gender) || TextUtils.isEmpty(province)
                || TextUtils.isEmpty(city)
            ) {
                showToast("اطلاعات را تکمیل نمایید")
                false
            } else {
                true
            }
        }

    }

    companion object {
        /**
         * A year in the Persian calendar, used as the earliest birth year the date picker allows.
         */
        const val MIN_BIRTH_YEAR = 1300
        const val TAG = "INTRODUCE_PEOPLE_FRAGMENT"
        /**
         * Attaches an empty arguments bundle. The fragment reads no arguments.
         */
        fun newInstance(): IntroducePeopleFragment {
            val args = Bundle()
            val fragment = IntroducePeopleFragment()
            fragment.arguments = args
            return fragment
        }

    }


    /**
     * Assigned each time the birth date field is clicked, and keeps the most recently opened
     * picker.
     */
    private var datePicker: DatePickerBottomSheet? = null
    var arzyabi = ArrayList<String>()

}
