/*
 * Wraps the Record list with a total that is stored as a String.
 */
package ir.nordetor.application.model.remote.people.skillselection.categoriesAndSkills

data class Data(
    val records: List<Record>,
    val total: String
)
