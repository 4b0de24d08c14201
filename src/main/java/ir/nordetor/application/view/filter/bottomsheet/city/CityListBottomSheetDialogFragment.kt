/*
 * Shows a bottom sheet that lists cities, or villages when isCity is false, optionally limited to
 * one province. newInstance stores both options in the fragment arguments, onCreate reads them
 * back into fields, and provideViewModel hands them to the view model factory. Because
 * provideViewModel reads those fields, it sees the requested options only if it runs after
 * onCreate. A click on a list item is reported to the callback as a city filter, and then the
 * sheet closes.
 */
package ir.nordetor.application.view.filter.bottomsheet.city

import android.os.Bundle

import androidx.lifecycle.ViewModelProvider

import com.aminography.primeadapter.PrimeDataHolder

import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.ItemListBottomSheetDialogFragment
import ir.nordetor.application.view.filter.bottomsheet.base.ItemListBottomSheetViewModel
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder

class CityListBottomSheetDialogFragment : ItemListBottomSheetDialogFragment() {

    private var provinceId: String? = null
    private var isCity: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        provinceId = arguments?.getString("provinceId")
        // With arguments present but the key missing, getBoolean returns false; the true fallback
        // applies only when arguments is null.
        isCity = arguments?.getBoolean("isCity") ?: true

    }

    override fun provideViewModel(): ItemListBottomSheetViewModel {
        return ViewModelProvider(
            this,
            CityListBottomSheetViewModel.Factory(provinceId, isCity)
        )
            .get(CityListBottomSheetViewModel::class.java)
    }

    override fun onItemClick(primeDataHolder: PrimeDataHolder) {
        // Clicks on any other holder type are ignored and the sheet stays open.
        if (primeDataHolder is ItemListDataHolder) {
            (callback)?.onBottomSheetItemClicked(
                FilterItem.CITY,
                primeDataHolder
            )
            // Dismisses even when callback is null, so the selection is simply dropped.
            dismiss()
        }
    }

    companion object {
        fun newInstance(
            provinceId: String? = null,
            isCity: Boolean = true
        ): ItemListBottomSheetDialogFragment {
            val args = Bundle()
            // A null provinceId is stored as null and read back as null in onCreate.
            args.putString("provinceId", provinceId)
            args.putBoolean("isCity", isCity)
            val fragment = CityListBottomSheetDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
