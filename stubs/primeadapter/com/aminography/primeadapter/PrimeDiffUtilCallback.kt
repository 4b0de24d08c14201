// A small replacement of the PrimeAdapter library for this project: PrimeDiffUtilCallback, how
// PrimeAdapterAsyncDiffer compares an old and a new list.
package com.aminography.primeadapter

abstract class PrimeDiffUtilCallback {

    abstract fun areItemsTheSame(new: PrimeDataHolder, old: PrimeDataHolder): Boolean

    abstract fun areContentsTheSame(new: PrimeDataHolder, old: PrimeDataHolder): Boolean
}
