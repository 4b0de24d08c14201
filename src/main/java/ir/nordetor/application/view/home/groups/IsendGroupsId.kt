/*
 * Callback contract for reporting a clicked item's integer id.
 */
package ir.nordetor.application.view.home.groups

interface IsendGroupsId {
    fun onItemClick(id:Int)
}
