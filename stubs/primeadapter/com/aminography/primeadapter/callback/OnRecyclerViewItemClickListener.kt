// A small replacement of the PrimeAdapter library for this project: the listener of row clicks.
package com.aminography.primeadapter.callback

import com.aminography.primeadapter.PrimeDataHolder

interface OnRecyclerViewItemClickListener {

    fun onItemClick(primeDataHolder: PrimeDataHolder)

    fun onItemLongClick(primeDataHolder: PrimeDataHolder)
}
