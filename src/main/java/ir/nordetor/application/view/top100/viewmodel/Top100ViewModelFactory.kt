/*
 * Builds a Top100ViewModel with the given context whatever class is requested; the unchecked cast
 * only holds when that class accepts a Top100ViewModel.
 */
package ir.nordetor.application.view.top100.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class Top100ViewModelFactory(private val context: Context) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = Top100ViewModel(context) as T
}
