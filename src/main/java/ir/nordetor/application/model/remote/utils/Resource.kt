package ir.nordetor.application.model.remote.utils

/**
 * Outcome of a call: its status, the parsed body (on an error, the parsed error body when the
 * server sent one), the server's message and the HTTP status code (null when no answer came).
 */
data class Resource<out T>(
    val status: Status,
    val data: T? = null,
    val message: String? = null,
    val code: Int? = null
) {
    companion object {
        fun <T> success(data: T?, message: String? = null, code: Int? = null): Resource<T> =
            Resource(Status.SUCCESS, data, message, code)

        fun <T> error(msg: String?, data: T? = null, code: Int? = null): Resource<T> =
            Resource(Status.ERROR, data, msg, code)

        fun <T> loading(data: T? = null): Resource<T> = Resource(Status.LOADING, data)

        fun <T> empty(code: Int? = null): Resource<T> = Resource(Status.EMPTY, code = code)
    }
}
