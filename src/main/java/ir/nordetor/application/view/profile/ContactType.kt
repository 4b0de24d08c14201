/*
 * Pairs each contact kind with its string code; no kind uses "3".
 */
package ir.nordetor.application.view.profile

enum class ContactType (val code:String){
    SOCIAL("1"),
    EMAIL("2"),
    LANDLINE("4"),
    MOBILE("5"),
    WEB("6"),
    SMS("7")
}
