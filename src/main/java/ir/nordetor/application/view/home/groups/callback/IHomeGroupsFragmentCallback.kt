/*
 * Declares one hook that receives the new group count when it changes.
 */
package ir.nordetor.application.view.home.groups.callback

interface IHomeGroupsFragmentCallback {
    fun onGroupCountChanged(count: Int)
}
