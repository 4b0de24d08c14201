/*
 * Declares no fields beyond BaseResponseModel and only names this reply's type.
 */
package ir.nordetor.application.model.remote.response.users

import ir.nordetor.application.model.remote.response.base.BaseResponseModel

class FavoriteGroupMembersResponseModel : BaseResponseModel()
