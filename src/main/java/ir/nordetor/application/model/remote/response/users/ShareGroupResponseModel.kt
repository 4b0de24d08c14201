/*
 * Maps only the shared base response fields, with no data payload.
 */
package ir.nordetor.application.model.remote.response.users

import ir.nordetor.application.model.remote.response.base.BaseResponseModel

class ShareGroupResponseModel : BaseResponseModel()
