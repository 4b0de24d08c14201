/*
 * Holds header lines and a key name as constants private to this file, in "Name: value" header
 * form.
 */
@file:JvmName("IWebServiceKt")

package ir.nordetor.application.logic.webservice

private const val CLIENT_VERSION = "X-Client-Version: Android_97"
private const val CONTENT_TYPE = "Content-Type: application/json"
private const val CONTENT_TYPE2 = "Content-Type: application/x-www-form-urlencoded"
private const val TOKEN = "token"
