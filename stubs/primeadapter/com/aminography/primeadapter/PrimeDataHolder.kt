// A small replacement of the PrimeAdapter library for this project: PrimeDataHolder, the data of one list row.
package com.aminography.primeadapter

abstract class PrimeDataHolder {

    /** The row's index in its adapter, kept up to date by the adapter. */
    var listPosition: Int = 0

    /** Whether a divider (PrimeAdapter.with(..).setDivider) is drawn under this row. */
    var hasDivider: Boolean = true
}
