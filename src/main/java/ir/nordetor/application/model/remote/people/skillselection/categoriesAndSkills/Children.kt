/*
 * One skill entry listed under a Record, with String ids and names.
 */
package ir.nordetor.application.model.remote.people.skillselection.categoriesAndSkills

data class Children(
    val icon_name: String,
    val profileMoalefehSazmandehi1ID: String,
    val skill_id: String,
    val skill_name: String,
    val skill_parent_name: String,
    var isVisible : Boolean = true,
    var isSelected : Boolean = false
)
