/*
 * Immutable value type that wraps a single Boolean flag.
 */
package ir.nordetor.application.view.home.groups.dialog.addgroup

data class AddGroupEvent(
    val data: Boolean
)
