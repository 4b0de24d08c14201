/*
 * Registration screen whose only setup is passing the activity_register layout to BaseActivity.
 */
package ir.nordetor.application.view.register

import ir.nordetor.application.R
import ir.nordetor.application.view.base.BaseActivity

class RegisterActivity : BaseActivity(R.layout.activity_register)
