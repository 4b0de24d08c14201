/*
 * Uploads a JPEG byte array as a multipart form to a user's, a person's or a group's file list and
 * maps the HTTP reply to a Resource. Each public upload function gets a client from
 * BaseWebServiceManager, assembles the same form fields, posts synchronously and converts the
 * status code. A 200 parses the body as SendFileResponseModel, a 204 gives an empty resource, and
 * any other code or an IOException gives an error carrying one fixed message. The calls block, so
 * they belong on a background thread, for example a coroutine on Dispatchers.IO.
 */
package ir.nordetor.application.logic.webservice

import com.google.gson.Gson
import ir.nordetor.application.logic.webservice.base.BaseWebServiceManager
import ir.nordetor.application.model.remote.response.ErrorResponseModel
import ir.nordetor.application.model.remote.response.users.SendFileResponseModel
import ir.nordetor.application.model.remote.utils.Resource
import java.io.IOException
import java.net.HttpURLConnection
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class FileUploader {
    companion object {

        /**
         * Posts to the Users files path under the base endpoint. A null userCode is written into
         * the path as the text null, a null token becomes an empty Authorization header, and a
         * null description becomes an empty field.
         */
        fun userAvatar(
            token: String?,
            userCode: String?,
            name: String,
            type: Int,
            privacyLevel: Int,
            file: ByteArray,
            description: String?,
            isAvatar: Int
        ): Resource<SendFileResponseModel> {
            // building
            val MEDIA_TYPE_JPG = "image/jpeg".toMediaType()
            val client = BaseWebServiceManager.createHttpClient()
            // Scalar values go as text parts, so type 3 becomes "3". The image goes last as the
            // file[] part, using name as its filename and labelled image/jpeg whatever the bytes
            // hold.
            val requestBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("name", name)
                .addFormDataPart("type", type.toString())
                .addFormDataPart("privacy_level", privacyLevel.toString())
                .addFormDataPart("description", description ?: "")
                .addFormDataPart("is_avatar", isAvatar.toString())
                .addFormDataPart("file[]", name, RequestBody.create(MEDIA_TYPE_JPG, file))
                .build()
            // Authorization carries the token exactly as given, with no scheme prefix added here.
            val request = Request.Builder()
                .url("${BaseWebServiceManager.endpoint}v1/Users/$userCode/Files")
                .addHeader("Authorization", token ?: "")
                .post(requestBody)
                .build()
            // getting response
            return try {
                // execute() blocks the calling thread until the reply arrives or the call fails.
                val response = client.newCall(request).execute()
                // Only 200 and 204 are treated as non-error replies, so a 201, for example, falls
                // to the error branch.
                when (response.code) {
                    HttpURLConnection.HTTP_OK -> {
                        // The body can be read only once. Gson returns null for a null body, so a
                        // success may carry a null model.
                        val model = Gson().fromJson(
                            response.body?.string(),
                            SendFileResponseModel::class.java
                        )
                        Resource.success(model)
                    }
                    // A 204 has no body, so nothing is parsed.
                    HttpURLConnection.HTTP_NO_CONTENT -> Resource.empty()
                    else -> {
                        // A body that is not valid JSON makes Gson throw a runtime exception,
                        // which the IOException handler below does not catch, so it reaches the
                        // caller.
                        val errorModel =
                            Gson().fromJson(
                                response.body?.string(),
                                ErrorResponseModel::class.java
                            )
                        if (errorModel?.statusCode == "invalid_token" || errorModel?.statusCode == "expired_token") {
                            Resource.error("اختلال در ارتباط")
                        } else Resource.error("اختلال در ارتباط")
                    }
                }
            } catch (e: IOException) {
                // Only I/O failures such as a lost connection or a timeout are caught here. The
                // stack trace goes to standard error and the call returns the error resource.
                e.printStackTrace()
                Resource.error("اختلال در ارتباط")
            }
        }

        /**
         * Same flow as userAvatar, but it posts to the Persons files path for personCode. A null
         * personCode also appears as null in the path.
         */
        fun personAvatar(
            token: String?,
            personCode: String?,
            name: String,
            type: Int,
            privacyLevel: Int,
            file: ByteArray,
            description: String?,
            isAvatar: Int
        ): Resource<SendFileResponseModel> {
            // building
            val MEDIA_TYPE_JPG = "image/jpeg".toMediaType()
            val client = BaseWebServiceManager.createHttpClient()
            val requestBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("name", name)
                .addFormDataPart("type", type.toString())
                .addFormDataPart("privacy_level", privacyLevel.toString())
                .addFormDataPart("description", description ?: "")
                .addFormDataPart("is_avatar", isAvatar.toString())
                .addFormDataPart("file[]", name, RequestBody.create(MEDIA_TYPE_JPG, file))
                .build()
            // Person uploads differ from user uploads only in this path segment.
            val request = Request.Builder()
                .url("${BaseWebServiceManager.endpoint}v1/Persons/$personCode/Files")
                .addHeader("Authorization", token ?: "")
                .post(requestBody)
                .build()
            // getting response
            return try {
                val response = client.newCall(request).execute()
                when (response.code) {
                    HttpURLConnection.HTTP_OK -> {
                        val model = Gson().fromJson(
                            response.body?.string(),
                            SendFileResponseModel::class.java
                        )
                        Resource.success(model)
                    }
                    HttpURLConnection.HTTP_NO_CONTENT -> Resource.empty()
                    else -> {
                        val errorModel =
                            Gson().fromJson(
                                response.body?.string(),
                                ErrorResponseModel::class.java
                            )
                        if (errorModel?.statusCode == "invalid_token" || errorModel?.statusCode == "expired_token") {
                            Resource.error("اختلال در ارتباط")
                        } else Resource.error("اختلال در ارتباط")
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                Resource.error("اختلال در ارتباط")
            }
        }

        /**
         * groupId must be non-null, while userCode may be null and then appears as null in the
         * path.
         */
        fun groupAvatar(
            token: String?,
            userCode: String?,
            groupId: String,
            name: String,
            type: Int,
            privacyLevel: Int,
            file: ByteArray,
            description: String?,
            isAvatar: Int
        ): Resource<SendFileResponseModel> {
            // building
            val MEDIA_TYPE_JPG = "image/jpeg".toMediaType()
            val client = BaseWebServiceManager.createHttpClient()
            val requestBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("name", name)
                .addFormDataPart("type", type.toString())
                .addFormDataPart("privacy_level", privacyLevel.toString())
                .addFormDataPart("description", description ?: "")
                .addFormDataPart("is_avatar", isAvatar.toString())
                .addFormDataPart("file[]", name, RequestBody.create(MEDIA_TYPE_JPG, file))
                .build()
            // Unlike the other two uploads, this URL is a literal host and path holding both
            // userCode and groupId, not one built from BaseWebServiceManager.endpoint.
            val request = Request.Builder()
                .url("https://api.uploads.example/v1/Users/$userCode/Groups/$groupId/Files")
                .addHeader("Authorization", token ?: "")
                .post(requestBody)
                .build()
            // getting response
            return try {
                val response = client.newCall(request).execute()
                // Status handling matches the other uploads, so a 204 is empty and every other
                // non-200 code becomes the same error.
                when (response.code) {
                    HttpURLConnection.HTTP_OK -> {
                        val model = Gson().fromJson(
                            response.body?.string(),
                            SendFileResponseModel::class.java
                        )
                        Resource.success(model)
                    }
                    HttpURLConnection.HTTP_NO_CONTENT -> Resource.empty()
                    else -> {
                        val errorModel =
                            Gson().fromJson(
                                response.body?.string(),
                                ErrorResponseModel::class.java
                            )
                        if (errorModel?.statusCode == "invalid_token" || errorModel?.statusCode == "expired_token") {
                            Resource.error("اختلال در ارتباط")
                        } else Resource.error("اختلال در ارتباط")
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                Resource.error("اختلال در ارتباط")
            }
        }

        private fun withResponse(function: () -> Response): Resource<SendFileResponseModel> {
            return try {
                val response = function()
                when (response.code) {
                    HttpURLConnection.HTTP_OK -> {
                        val model = Gson().fromJson(
                            response.body?.string(),
                            SendFileResponseModel::class.java
                        )
                        Resource.success(model)
                    }
                    HttpURLConnection.HTTP_NO_CONTENT -> Resource.empty()
                    else -> {
                        val errorModel =
                            Gson().fromJson(
                                response.body?.string(),
                                ErrorResponseModel::class.java
                            )
                        if (errorModel?.statusCode == "invalid_token" || errorModel?.statusCode == "expired_token") {
                            Resource.error("اختلال در ارتباط")
                        } else Resource.error("اختلال در ارتباط")
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                Resource.error("اختلال در ارتباط")
            }
        }

    }
}
