// A small replacement of the PrimeAdapter library for this project: PrimeDelegate, what a view
// holder asks of its adapter (the parent to inflate into, and its rows' clicks).
package com.aminography.primeadapter.callback

import android.view.ViewGroup
import com.aminography.primeadapter.PrimeDataHolder

interface PrimeDelegate {

    fun getParentView(): ViewGroup

    fun onItemClick(dataHolder: PrimeDataHolder)

    /** Returns whether a listener took the long click. */
    fun onItemLongClick(dataHolder: PrimeDataHolder): Boolean
}
