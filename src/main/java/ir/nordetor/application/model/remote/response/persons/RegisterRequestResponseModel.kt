/*
 * Models a reply carrying only the fields inherited from BaseResponseModel.
 */
package ir.nordetor.application.model.remote.response.persons

import ir.nordetor.application.model.remote.response.base.BaseResponseModel

class RegisterRequestResponseModel : BaseResponseModel()
