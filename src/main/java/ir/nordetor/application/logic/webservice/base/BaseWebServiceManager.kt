package ir.nordetor.application.logic.webservice.base

import com.google.gson.Gson
import ir.nordetor.application.BuildConfig
import ir.nordetor.application.logic.webservice.IWebService
import ir.nordetor.application.logic.webservice.UserAgentFactory
import ir.nordetor.application.model.remote.response.ErrorResponseModel
import ir.nordetor.application.model.remote.response.base.BaseResponseModel
import ir.nordetor.application.model.remote.utils.Resource
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit

/**
 * The HTTP client and the Retrofit service on the endpoint, and the mapping of Retrofit responses
 * to Resource.
 */
open class BaseWebServiceManager {
    companion object {
        private const val CONNECTION_ERROR = "اختلال در ارتباط"

        /**
         * BuildConfig.WEB_SERVICE_END_POINT, unless the system property webservice.endpoint is
         * set; always ending with "/".
         */
        val endpoint: String
            get() = (System.getProperty("webservice.endpoint") ?: BuildConfig.WEB_SERVICE_END_POINT)
                .let { if (it.endsWith("/")) it else "$it/" }

        private var service: IWebService? = null
        private var serviceEndpoint: String? = null

        /**
         * The client sends the User-Agent on every request; the Authorization header comes with
         * each call.
         */
        fun createHttpClient(): OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                chain.proceed(
                    chain.request().newBuilder()
                        .header("User-Agent", UserAgentFactory.userAgent)
                        .build()
                )
            }
            .build()

        /**
         * The service is built again when the endpoint has changed.
         */
        @Synchronized
        fun webService(): IWebService {
            val url = endpoint
            if (service == null || serviceEndpoint != url) {
                service = Retrofit.Builder()
                    .baseUrl(url)
                    .client(createHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(IWebService::class.java)
                serviceEndpoint = url
            }
            return service!!
        }

        /**
         * 2xx gives success with the body's description (204 empty), any other code an error with the server's description
         * and the code, keeping the error body parsed as the call's model in data; no answer
         * (IOException) gives an error with no code.
         */
        suspend fun <T> request(modelClass: Class<T>, call: suspend () -> Response<T>): Resource<T> {
            return try {
                val response = call()
                when {
                    response.code() == HttpURLConnection.HTTP_NO_CONTENT -> Resource.empty(response.code())
                    response.isSuccessful -> Resource.success(response.body(), (response.body() as? BaseResponseModel)?.message, response.code())
                    else -> {
                        val errorBody = response.errorBody()?.string()
                        val message = parse(errorBody, ErrorResponseModel::class.java)?.message
                        Resource.error(message ?: CONNECTION_ERROR, parse(errorBody, modelClass), response.code())
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                Resource.error(CONNECTION_ERROR)
            }
        }

        private fun <T> parse(json: String?, modelClass: Class<T>): T? = try {
            Gson().fromJson(json, modelClass)
        } catch (e: RuntimeException) {
            null
        }
    }
}
