/*
 * Returns a new HomeNewCategoryViewModel built on the given context for any requested class; the
 * unchecked cast holds only when that class is requested.
 */
package ir.nordetor.application.view.homeNewCategory

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class HomeNewCategoryFactory(private val context: Context) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        HomeNewCategoryViewModel(context) as T
}
