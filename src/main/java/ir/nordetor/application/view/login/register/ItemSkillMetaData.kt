package ir.nordetor.application.view.login.register

/**
 * A skill already chosen on the registration form, handed to the skill selection dialog: its id
 * and title.
 */
class ItemSkillMetaData {
    var id: String? = null
    var title: String? = null
}
