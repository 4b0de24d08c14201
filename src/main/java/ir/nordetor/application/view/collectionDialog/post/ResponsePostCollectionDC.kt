/*
 * Response type that adds no members to BaseResponseModel and inherits all of its fields.
 */
package ir.nordetor.application.view.collectionDialog.post

import ir.nordetor.application.model.remote.response.base.BaseResponseModel

class ResponsePostCollectionDC : BaseResponseModel()
