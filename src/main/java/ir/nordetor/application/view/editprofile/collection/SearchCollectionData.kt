/*
 * Pairs a boolean flag with a name string and holds no logic.
 */
package ir.nordetor.application.view.editprofile.collection

data class SearchCollectionData(
    val data: Boolean,
    val name: String
)
