/*
 * Lists the five states a DownloadRequest can take; a new request starts as PENDING.
 */
package ir.nordetor.application.logic.download.manager

enum class DownloadState {
    INVALID,
    PENDING,
    RUNNING,
    SUCCESSFUL,
    FAILURE
}
