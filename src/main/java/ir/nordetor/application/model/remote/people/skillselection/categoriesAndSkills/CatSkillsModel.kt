/*
 * Top-level categories-and-skills model, made of a Data object plus description and state strings.
 */
package ir.nordetor.application.model.remote.people.skillselection.categoriesAndSkills

data class CatSkillsModel(
    val `data`: Data,
    val description: String,
    val state: String
)
