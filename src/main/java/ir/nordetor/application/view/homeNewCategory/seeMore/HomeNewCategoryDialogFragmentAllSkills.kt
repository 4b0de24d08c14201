/*
 * Shows child skill records in a three-column grid under the parent's name, inside a bottom sheet
 * dialog sized to the screen. newInstance puts the list in the arguments under "qqq", and
 * onInitViews reads it back by the same key, so both must match. onInitViews first gets a
 * HomeNewCategoryViewModel scoped to this dialog. It then calls initWindow to size the content and
 * the dialog window, and only then binds the list. It also implements the vertical adapter's event
 * interface and shows any received data in a toast.
 */
package ir.nordetor.application.view.homeNewCategory.seeMore

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import ir.nordetor.application.R
import ir.nordetor.application.model.remote.homeNewCategory.HomeNewCategoryDataClass
import ir.nordetor.application.tools.dp2px
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.isDisplayPortrait
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.view.base.BaseBottomSheetDialogFragment
import ir.nordetor.application.view.component.MaxHeightRecyclerView
import ir.nordetor.application.view.homeNewCategory.HomeNewCategoryAdapterShowAllSkills
import ir.nordetor.application.view.homeNewCategory.HomeNewCategoryFactory
import ir.nordetor.application.view.homeNewCategory.HomeNewCategoryViewModel
import ir.nordetor.application.view.homeNewCategory.twoRV.HomeNewCategoryAdapterVertical

@Suppress("NAME_SHADOWING")
class HomeNewCategoryDialogFragmentAllSkills :
    BaseBottomSheetDialogFragment(R.layout.fragment_dialog_home_new_category_all_skills), HomeNewCategoryAdapterVertical.SendDataEvent {


    /**
     * Assigned in onInitViews; reading it earlier throws.
     */
    private lateinit var viewModel : HomeNewCategoryViewModel

    override fun onInitViews(rootView: View) {

        // The factory builds the ViewModel only on the first request for this dialog, and that
        // starts the ViewModel's load in its init block.
        viewModel = ViewModelProvider(this, HomeNewCategoryFactory(requireContext())).get(
            HomeNewCategoryViewModel::class.java)


        initWindow()



        val data = arguments?.getSerializable("qqq") as ArrayList<HomeNewCategoryDataClass.Data.Record.Children>?

        Log.v("HomeNewCategoryDialogFragmentAllSkills", data.toString())

        rootView.findViewById<MaxHeightRecyclerView>(R.id.recyclerHomeCategoryShowAllSkills).apply {
            adapter = HomeNewCategoryAdapterShowAllSkills(data!!.toList())
        }

        rootView.findViewById<MaxHeightRecyclerView>(R.id.recyclerHomeCategoryShowAllSkills).apply {
            layoutManager = GridLayoutManager(requireContext(), 3)
        }

        rootView.findViewById<TextView>(R.id.txtParentName).text = data!![0].skillParentName


    }

    private fun initWindow() {
        val display = getScreenSize(activityContext)
        val rootView = rootView
        val contentLayout = rootView.findViewById<ConstraintLayout>(R.id.contentLayout)
        val widthContentLayout = contentLayout
            .layoutParams
        var width = display.x
        if (!isDisplayPortrait(activityContext)) {
            width = display.y
        }
        width = (width * 1.0).toInt()
        widthContentLayout.width = width

        // Example: if 16 dp comes to 48 px on a 2000 px tall display, the list height is 2000 - 4
        // * 48 = 1808 px.
        val marginTop = dp2px(activityContext, 16F).toInt()
        val contentHeight: Int = display.y - marginTop * 4
        rootView.findViewById<MaxHeightRecyclerView>(R.id.recyclerHomeCategoryShowAllSkills).layoutParams.height =
        contentHeight
        // The window is set to the full display size, and the keyboard pans the window instead of
        // resizing it.
        dialog?.window?.setLayout(display.x, display.y)
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    }




    companion object{

        fun newInstance(data: ArrayList<HomeNewCategoryDataClass.Data.Record.Children>): HomeNewCategoryDialogFragmentAllSkills {
            val fragment = HomeNewCategoryDialogFragmentAllSkills()
                val args = Bundle()
                args.putSerializable("qqq", data)
                fragment.arguments = args
                return fragment
        }

    }

    override fun sendDataToFrag(data: ArrayList<HomeNewCategoryDataClass.Data.Record.Children>) {

        showToast(data.toString())
    }

    override fun changeFragment(bool: Boolean) {
        // nothing to do here
    }


}
