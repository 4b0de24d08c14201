/*
 * Extracts a zip archive into a directory. Entries are paired with output files, those resolving
 * outside the canonical directory are dropped, parent folders are made, and only file entries are
 * streamed to disk.
 */
package ir.nordetor.application.tools.extension

import java.io.File
import java.util.zip.ZipFile

fun File.unzip(outputFilePath: String) {
    val outputDir = File(outputFilePath).canonicalFile
    ZipFile(this).use { zip ->
        zip.entries()
            .asSequence()
            .map { ZipIO(it, File(outputFilePath)) }
            .filter { it.output.isInside(outputDir) }
            .map {
                it.output.parentFile?.apply { if (!exists()) mkdirs() }
                it
            }
            .filter { !it.entry.isDirectory }
            .forEach {
                zip.getInputStream(it.entry).use { input ->
                    it.output.outputStream().use { output ->
                        input.copyTo(output)
                    }
                }
            }
    }
}

/**
 * Compares canonical paths: with base /data/out the prefix is /data/out/, so /data/out/a passes
 * and /data/outside/a fails.
 */
private fun File.isInside(dir: File): Boolean {
    val path = canonicalPath
    val base = dir.canonicalPath
    val prefix = if (base.endsWith(File.separator)) base else base + File.separator
    return path == base || path.startsWith(prefix)
}
