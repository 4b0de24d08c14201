/*
 * Response type that declares no fields of its own, so its content is whatever BaseResponseModel
 * defines.
 */
package ir.nordetor.application.model.remote.response

import ir.nordetor.application.model.remote.response.base.BaseResponseModel

class ErrorResponseModel : BaseResponseModel()
