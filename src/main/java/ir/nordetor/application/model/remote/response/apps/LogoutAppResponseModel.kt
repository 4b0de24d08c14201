/*
 * Response type adding no fields, so only the content that BaseResponseModel declares is carried.
 */
package ir.nordetor.application.model.remote.response.apps

import ir.nordetor.application.model.remote.response.base.BaseResponseModel

class LogoutAppResponseModel : BaseResponseModel()
