/*
 * Shows a bottom sheet form for creating a collection, checks what was entered and posts it to the
 * web service. Each picker field opens a child list sheet that has this fragment registered as its
 * callback, and onBottomSheetItemClicked writes the chosen title into the field's text and the
 * chosen id into its tag. On confirm, passCondition checks the visible texts. A coroutine then
 * reads the access token, builds the request from the field tags in collectData and sends it while
 * a progress dialog is shown. A success whose statusCode is "ok" posts a sticky
 * SearchCollectionData event with the entered name and closes the sheet.
 */
package ir.nordetor.application.view.collectionDialog

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.Button
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import ir.nordetor.application.R
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.collectionDialog.PostCollectionDC
import ir.nordetor.application.model.remote.people.skillselection.categoriesAndSkills.Children
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.isDisplayPortrait
import ir.nordetor.application.tools.extension.launch
import ir.nordetor.application.tools.extension.showLongToast
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.view.base.BaseBottomSheetDialogFragment
import ir.nordetor.application.view.collectionDialog.collectionList.CollectionListBottomSheetDialogFragment
import ir.nordetor.application.view.collectionDialog.collectionType.CollectionTypeListBottomSheetDialogFragment
import ir.nordetor.application.view.collectionDialog.management.ManagementListBottomSheetDialogFragment
import ir.nordetor.application.view.collectionDialog.post.ResponsePostCollectionDC
import ir.nordetor.application.view.component.progressdialog.ProgressDialogManager
import ir.nordetor.application.view.editprofile.collection.SearchCollectionData
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.callback.IItemListBottomSheetDialogFragmentCallback
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import ir.nordetor.application.view.filter.bottomsheet.city.CityListBottomSheetDialogFragment
import ir.nordetor.application.view.filter.bottomsheet.province.ProvinceListBottomSheetDialogFragment
import ir.nordetor.application.view.people.dialog.skillselection.ISkillSelectionDialogFragmentCallback
import ir.nordetor.innonet.view.collectionDialog.post.PostCollectionViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * Acts as the callback for every list sheet it opens, so each picker reports its choice back
 * through onBottomSheetItemClicked.
 */
class CollectionDialogFragment : BaseBottomSheetDialogFragment(R.layout.fragment_dialog_collections), IItemListBottomSheetDialogFragmentCallback, ISkillSelectionDialogFragmentCallback {


    companion object {
        /**
         * Attaches an empty arguments bundle, so the fragment needs no parameters to be created.
         */
        fun newInstance() = CollectionDialogFragment().apply {
            arguments = Bundle()
        }
    }

    private var callback: ISkillSelectionDialogFragmentCallback? = null

    /**
     * Wires every field and button once the layout is inflated. No request is sent until the
     * confirm button passes validation.
     */
    override fun onInitViews(rootView: View) {
        val collectionViewModel = ViewModelProvider(
            this,
            PostCollectionViewModel.Factory(requireContext())
        ).get(PostCollectionViewModel::class.java)

        // Sizes the content and the dialog window before any picker can be opened.
        initWindow()

        val progressBar = ProgressDialogManager.getInstance(requireActivity())

        // The chosen province id lands in this view's tag. The city picker later reads that tag,
        // and it is null until a province is picked.
        rootView.findViewById<AppCompatTextView>(R.id.provinceTextView)
            .setOnClickListener {
                ProvinceListBottomSheetDialogFragment.newInstance()
                    .registerCallback(this)
                    .show(childFragmentManager, "ProvinceListDialog")
            }

        // The switch decides whether the place field holds a city or a village. Any toggle clears
        // the earlier pick, so an id of one kind can never be sent as the other in collectData.
        rootView.findViewById<SwitchCompat>(R.id.habitatSwitch)
            .setOnCheckedChangeListener { compoundButton, b ->
                rootView.findViewById<AppCompatTextView>(R.id.cityTextView).text =
                    getString(R.string.select)
                rootView.findViewById<AppCompatTextView>(R.id.cityTextView).tag = null

            }

        rootView.findViewById<AppCompatTextView>(R.id.cityTextView)
            .setOnClickListener {
                // Passes the province id and the switch state so that the child sheet can list the
                // matching places. Before any province is chosen, the id passed is null.
                CityListBottomSheetDialogFragment.newInstance(
                    (rootView.findViewById<AppCompatTextView>(R.id.provinceTextView).tag as String?),
                    rootView.findViewById<SwitchCompat>(R.id.habitatSwitch).isChecked
                )
                    .registerCallback(this)
                    .show(childFragmentManager, "CityListDialog")
            }




        // The management, collection type and collection list pickers all follow the same pattern.
        // Each child sheet reports back through onBottomSheetItemClicked, which stores the title
        // and id on the field that opened it.
        rootView.findViewById<AppCompatTextView>(R.id.typeOfManagementTextView)
            .setOnClickListener {
                ManagementListBottomSheetDialogFragment.newInstance()
                    .registerCallback(this)
                    .show(childFragmentManager, "ManagementList")
            }

        rootView.findViewById<AppCompatTextView>(R.id.typeOfCollectionsTextView)
            .setOnClickListener {
                CollectionTypeListBottomSheetDialogFragment.newInstance()
                    .registerCallback(this)
                    .show(childFragmentManager, "CollectionType")
            }

        rootView.findViewById<AppCompatTextView>(R.id.listOfCollectionTextView)
            .setOnClickListener {
                CollectionListBottomSheetDialogFragment.newInstance()
                    .registerCallback(this)
                    .show(childFragmentManager, "CollectionList")
            }

        rootView.findViewById<Button>(R.id.btnCancelCollections).setOnClickListener {
            dismiss()
        }

        // Validation runs on the main thread and shows its own toast on failure. Only a passing
        // form starts the network coroutine.
        rootView.findViewById<Button>(R.id.btnConfirmCollection)
            .setOnClickListener {
                try {

                    if (passCondition()) {
                        // Network work runs on the IO dispatcher. Every touch of the progress
                        // dialog or a toast switches back to Main with withContext.
                        launch(Dispatchers.IO + exceptionHandler) {
                            withContext(Dispatchers.Main) { progressBar.show() }
                            // The inner catch only hides the progress dialog and then rethrows, so
                            // the dialog does not stay on screen while exceptionHandler deals with
                            // the error. A missing access token makes the !! throw, and that case
                            // goes through the same path.
                            val response = try {
                                val token =
                                    PreferenceManager.getInstance(requireContext()).accessToken!!
                                WebServiceManager.postCollectionData(
                                    token,
                                    collectData()
                                )
                            } catch (e: Exception) {
                                withContext(Dispatchers.Main) { progressBar.dismiss() }
                                throw e
                            }
                            // On every status branch the progress dialog is dismissed, so the
                            // spinner cannot outlive the request whatever the outcome.
                            when (response.status) {
                                Status.SUCCESS -> {
                                    withContext(Dispatchers.Main) {
                                        // Both the wrapper message and the server's own message
                                        // are shown, one after the other.
                                        showLongToast(response.message)
                                        showLongToast(response.data?.message)
                                        // Only statusCode "ok" closes the sheet. "err" and any
                                        // other code leave the form open so the user can change it
                                        // and confirm again.
                                        if (response.data?.statusCode == "ok") {
                                            // A sticky post means a subscriber that registers
                                            // after this point still receives the new collection's
                                            // name.
                                            EventBus.getDefault().postSticky(
                                                SearchCollectionData(
                                                    data = true,
                                                    name = rootView
                                                        .findViewById<AppCompatEditText>(
                                                            R.id.collectionNameEditText
                                                        ).text.toString()
                                                )
                                            )
                                            dismiss()
                                            progressBar.dismiss()
                                        } else if (response.data?.statusCode == "err") {
                                            progressBar.dismiss()
                                        } else {
                                            progressBar.dismiss()
                                        }

                                    }
                                }
                                Status.ERROR -> {
                                    withContext(Dispatchers.Main) {
                                        showLongToast(response.message)
                                        progressBar.dismiss()
                                    }
                                }
                                else -> withContext(Dispatchers.Main) { progressBar.dismiss() }
                            }
                        }
                    }
                } catch (e: Exception) {
                    showToast(e.message)
                }

            }
    }

    /**
     * Builds the request from the ids kept in the views' tags, not from their visible text. The
     * switch routes the place id: when checked, cityId gets it and villageId is "", and when
     * unchecked the two swap. For example, a checked switch with tag 12 gives cityId "12" and
     * villageId "". geoPoint is always sent empty.
     */
    private fun collectData(): PostCollectionDC {
        val rootView = rootView
        return PostCollectionDC(
            name = rootView.findViewById<AppCompatEditText>(ir.nordetor.bisimchi.R.id.collectionNameEditText).text.toString(),
            categoryId = listOf(rootView.findViewById<AppCompatTextView>(ir.nordetor.bisimchi.R.id.listOfCollectionTextView).tag.toString()),
            collectionTypeId = rootView.findViewById<AppCompatTextView>(ir.nordetor.bisimchi.R.id.typeOfCollectionsTextView).tag.toString(),
            managementTypeId = rootView.findViewById<AppCompatTextView>(ir.nordetor.bisimchi.R.id.typeOfManagementTextView).tag.toString(),
            address = PostCollectionDC.Address(
                address = rootView.findViewById<AppCompatEditText>(ir.nordetor.bisimchi.R.id.addressEditText).text.toString(),
                cityId = if (rootView.findViewById<SwitchCompat>(ir.nordetor.bisimchi.R.id.habitatSwitch).isChecked)
                    rootView.findViewById<AppCompatTextView>(ir.nordetor.bisimchi.R.id.cityTextView).tag.toString()
                else
                    "",
                villageId = if (!rootView.findViewById<SwitchCompat>(ir.nordetor.bisimchi.R.id.habitatSwitch).isChecked)
                    rootView.findViewById<AppCompatTextView>(ir.nordetor.bisimchi.R.id.cityTextView).tag.toString()
                else
                    "",
                geoPoint = ""
            )
        )
    }

    /**
     * Checks run in order and the first failure shows its toast and returns false, so the user
     * sees one problem at a time. Pickers are judged by their text, not their tag.
     */
    private fun passCondition(): Boolean {
        val rootView = rootView
        val name = rootView.findViewById<AppCompatEditText>(R.id.collectionNameEditText).text.toString()
        val parentId = rootView.findViewById<AppCompatTextView>(R.id.listOfCollectionTextView).text.toString()
        val type = rootView.findViewById<AppCompatTextView>(R.id.typeOfCollectionsTextView).text.toString()
        val managementType = rootView.findViewById<AppCompatTextView>(R.id.typeOfManagementTextView).text.toString()
        val provinceId = rootView.findViewById<AppCompatTextView>(R.id.provinceTextView).text.toString()
        val cityId = rootView.findViewById<AppCompatTextView>(R.id.cityTextView).text.toString()
        val address = rootView.findViewById<AppCompatEditText>(R.id.addressEditText).text.toString()

        // Rejects any Latin letter a to z or A to Z.
        val latinLetters = "[a-zA-Z]+".toRegex()
        // The range from '!' to '~' covers every printable ASCII character except the space,
        // including digits and punctuation. For example, a name made of two Persian letters and
        // the digit 1 passes the length and Latin checks but fails here.
        val specialCharsRegex = "[!-~]+".toRegex()


        return when {
            name.isBlank() -> {
                showToast("نام مجموعه را وارد کنید")
                false
            }
            // Length counts UTF-16 chars. For example, "ab" is not blank but has length 2, so it
            // is rejected here before the Latin check is reached.
            name.length < 3 ->{
                showToast("حداقل تعداد نام مجموعه سه حرف است")
                false
            }
            // This comes before the wider ASCII check so that a name with Latin letters gets the
            // more specific message.
            name.contains(latinLetters) -> {
                showToast("نام خود را فارسی وارد کنید")
                false
            }
            name.contains(specialCharsRegex) -> {
                showToast("در نام از کارکتر غیرمجاز استفاده شده است")
                false
            }
            // Each picker field is compared with the same fixed literal. A field whose text still
            // equals that literal counts as not chosen.
            parentId == "انتخاب کنید" -> {
                showToast("دسته بندی مجموعه انتخاب نشده است")
                false
            }
            type == "انتخاب کنید" -> {
                showToast("نوع مجموعه انتخاب نشده است")
                false
            }
            managementType == "انتخاب کنید" -> {
                showToast("نوع مدیریت انتخاب نشده است")
                false
            }
            provinceId == "انتخاب کنید" -> {
                showToast("استان انتخاب نشده است")
                false
            }
            cityId == "انتخاب کنید" -> {
                showToast("شهر یا آبادی انتخاب نشده است")
                false
            }
            // The address is only checked for Latin letters. Digits and other ASCII symbols are
            // allowed in it, unlike in the name.
            address.contains(latinLetters) -> {
                showToast("نشانی مجموعه را فارسی وارد کنید")
                false
            }
            // This is a final catch for any picker text that is empty.
            TextUtils.isEmpty(name) || TextUtils.isEmpty(parentId) || TextUtils.isEmpty(type) || TextUtils.isEmpty(managementType)
                    || TextUtils.isEmpty(provinceId) || TextUtils.isEmpty(cityId)
            -> {
                showToast("اطلاعات را تکمیل نمایید")
                false
            }
            else -> {
                true
            }
        }

    }


    /**
     * Stretches the sheet to the whole screen and keeps its content as wide as the screen's
     * current width.
     */
    private fun initWindow() {
        val screenSize = getScreenSize(getActivityContext())
        // In portrait x is the width, and in landscape y is used instead. The factor of 1.0 leaves
        // that size unchanged.
        val point = if (isDisplayPortrait(getActivityContext())) screenSize.x else screenSize.y
        getRootView().findViewById<NestedScrollView>(R.id.contentLayout)
            .layoutParams.width = (1.0 * point).toInt()

        dialog?.window?.setLayout(screenSize.x, screenSize.y)
        // Pan mode shifts the window up when the keyboard opens instead of resizing it, so the
        // focused field stays visible.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    }

    /**
     * Receives picks from every child list sheet. The FilterItem tells which field to fill, the
     * title becomes its text and the id becomes its tag for collectData. Items not handled here
     * are ignored.
     */
    override fun onBottomSheetItemClicked(
        filterItem: FilterItem,
        dataHolder: ItemListDataHolder,
        hostView: View?
    ) {
        when (filterItem) {
            // A new province clears any earlier city pick, because that id may belong to the old
            // province.
            FilterItem.PROVINCE -> {
                getRootView().findViewById<AppCompatTextView>(R.id.provinceTextView).text =
                    dataHolder.title
                getRootView().findViewById<AppCompatTextView>(R.id.provinceTextView).tag =
                    dataHolder.id

                getRootView().findViewById<AppCompatTextView>(R.id.cityTextView).text =
                    getString(R.string.select)
                rootView.findViewById<AppCompatTextView>(R.id.cityTextView).tag = null

                // Setting the switch to checked fires its listener only when the state really
                // changes. That would clear the city again, which is harmless here because it was
                // just cleared.
                getRootView().findViewById<SwitchCompat>(R.id.habitatSwitch).isChecked = true
            }
            FilterItem.CITY -> {
                getRootView().findViewById<AppCompatTextView>(R.id.cityTextView).text =
                    dataHolder.title
                getRootView().findViewById<AppCompatTextView>(R.id.cityTextView).tag =
                    dataHolder.id
            }
            FilterItem.MANAGEMENT -> {
                getRootView().findViewById<AppCompatTextView>(R.id.typeOfManagementTextView).text =
                    dataHolder.title
                getRootView().findViewById<AppCompatTextView>(R.id.typeOfManagementTextView).tag =
                    dataHolder.id
            }

            FilterItem.COLLECTION_TYPE -> {
                getRootView().findViewById<AppCompatTextView>(R.id.typeOfCollectionsTextView).text =
                    dataHolder.title
                getRootView().findViewById<AppCompatTextView>(R.id.typeOfCollectionsTextView).tag =
                    dataHolder.id
            }
            FilterItem.COLLECTION_LIST -> {
                getRootView().findViewById<AppCompatTextView>(R.id.listOfCollectionTextView).text =
                    dataHolder.title
                getRootView().findViewById<AppCompatTextView>(R.id.listOfCollectionTextView).tag =
                    dataHolder.id
            }
            else -> {

            }
        }
    }

    /**
     * Stores the caller and returns this, so registration can be chained between creating and
     * showing the sheet.
     */
    fun registerCallback(callback: ISkillSelectionDialogFragmentCallback): CollectionDialogFragment {
        this.callback = callback
        return this
    }

    override fun onSkillSetSelected(skillMap: List<Children>) {
    }


}
