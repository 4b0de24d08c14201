/*
 * Models a reply with no payload beyond the fields from BaseResponseModel.
 */
package ir.nordetor.application.model.remote.response.persons

import ir.nordetor.application.model.remote.response.base.BaseResponseModel

class PersonStateResponseModel() : BaseResponseModel()
