/*
 * Holds a single callback that is invoked when a collapse or expand control is clicked.
 */
package ir.nordetor.application.view.profile.instructions

interface IClubHelpContentFragmentCallback {

    fun onCollapseExpandClicked()

}
