/*
 * Adds nothing to BaseResponseModel and gives this reply its own type.
 */
package ir.nordetor.application.model.remote.response.persons

import ir.nordetor.application.model.remote.response.base.BaseResponseModel

class RequestPpsReportResponseModel : BaseResponseModel()
