/*
 * Hands registration arguments straight to WebServiceManager.postRegisterData and suspends until
 * it returns, with no handling of its own.
 */
package ir.nordetor.application.view.login.register.model

import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.logic.webservice.argument.persons.RegisterPersonArgs

class RegisterRepo {

    suspend fun transferRegisterData(data: RegisterPersonArgs) {
        WebServiceManager.postRegisterData(data)
    }

}
