/*
 * Keeps the categories layout id as a private layout-annotated constant.
 */
package ir.nordetor.application.view.home.categories

import androidx.annotation.LayoutRes

import ir.nordetor.application.R

@LayoutRes
private const val resourceId: Int = R.layout.fragment_home_categories
