/*
 * Extension form of Hash.sha256, so a string can be hashed as text.sha256().
 */
package ir.nordetor.application.tools

fun String.sha256(): String = Hash.sha256(this)
