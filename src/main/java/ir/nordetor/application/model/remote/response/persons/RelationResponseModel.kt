/*
 * Adds no fields to BaseResponseModel and only names this reply's type.
 */
package ir.nordetor.application.model.remote.response.persons

import ir.nordetor.application.model.remote.response.base.BaseResponseModel

class RelationResponseModel : BaseResponseModel()
