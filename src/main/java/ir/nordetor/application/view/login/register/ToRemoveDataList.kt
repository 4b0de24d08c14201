/*
 * Holds one mutable flag, so instances compare, hash and copy by that flag's value.
 */
package ir.nordetor.application.view.login.register

data class ToRemoveDataList(
    var it: Boolean
)
