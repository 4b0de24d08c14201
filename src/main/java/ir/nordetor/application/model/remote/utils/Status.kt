/*
 * States a Resource can carry. EMPTY marks an HTTP 204 answer, which has no body.
 */
package ir.nordetor.application.model.remote.utils

enum class Status {
    SUCCESS,
    ERROR,
    LOADING,
    EMPTY
}
