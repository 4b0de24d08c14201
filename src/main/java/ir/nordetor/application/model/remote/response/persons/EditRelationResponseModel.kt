/*
 * Response to an edit-relation call that adds no fields beyond BaseResponseModel.
 */
package ir.nordetor.application.model.remote.response.persons

import ir.nordetor.application.model.remote.response.base.BaseResponseModel

class EditRelationResponseModel : BaseResponseModel() {}
