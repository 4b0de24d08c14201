/*
 * One category holding its Children list.
 */
package ir.nordetor.application.model.remote.people.skillselection.categoriesAndSkills

data class Record(
    var children: List<Children>,
    var name: String,
    var isExpanded: Boolean=false,
    val parent_id: String,
    var parentVisibility:Boolean = false
)
