/*
 * Activity whose only code passes its layout and two boolean flags to the base activity.
 */
package ir.nordetor.application.view.signUp

import ir.nordetor.application.R
import ir.nordetor.application.view.base.BaseActivity

class SinUpActivity : BaseActivity(R.layout.activity_new_sign_up, false, true)
