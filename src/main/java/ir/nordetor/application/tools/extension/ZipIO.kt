/*
 * Pairs a zip entry with an output file as one value.
 */
package ir.nordetor.application.tools.extension

import java.io.File
import java.util.zip.ZipEntry

data class ZipIO(
    val entry: ZipEntry,
    val output: File
)
