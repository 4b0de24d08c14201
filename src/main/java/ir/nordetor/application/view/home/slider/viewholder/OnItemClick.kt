/*
 * Callback that receives a tapped slide's url, type and page text.
 */
package ir.nordetor.application.view.home.slider.viewholder

interface OnItemClick {
    fun onClick(url: String, type: String, page: String)
}
