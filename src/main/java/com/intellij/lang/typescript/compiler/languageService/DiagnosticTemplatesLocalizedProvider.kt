/*
 * Supplies localized diagnostic message templates for a project. It finds a per-locale JSON file
 * under the service directory and, if that file exists, passes it to a memory cache that is filled
 * from code-to-template pairs parsed from the file. A missing file gives an empty list without
 * touching the cache.
 */
package com.intellij.lang.typescript.compiler.languageService

import com.google.gson.JsonParser
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.io.path.isRegularFile

@Service(Service.Level.PROJECT)
class DiagnosticTemplatesLocalizedProvider {
    /**
     * The cache is given getCodeToTemplate as the function that reads a file's entries.
     */
    private val myCache = DiagnosticTemplatesMemoryCache(::getCodeToTemplate)

    @RequiresBackgroundThread
    fun getTemplates(
        servicePath: String,
        locale: String,
        getCriteria: DiagnosticTemplatesMemoryCache.GetCriteria
    ): List<String> =
        getTemplatesFile(servicePath, locale)
            .let { if (it == null) emptyList() else myCache.getTemplates(it, getCriteria) }

    private fun getTemplatesFile(servicePath: String, locale: String): Path? {
        // For example, servicePath "/ts/lib" and locale "de" give
        // "/ts/lib/de/diagnosticMessages.generated.json". A directory or an absent path becomes
        // null.
        return Paths.get(servicePath, locale, "diagnosticMessages.generated.json")
            .takeIf { it.isRegularFile() }
    }

    /**
     * The sequence is lazy, so the file is opened and parsed when iteration starts, not when this
     * function is called.
     */
    private fun getCodeToTemplate(file: Path): Sequence<Pair<Int, String>> = sequence {
        val root = Files.newBufferedReader(file).use { JsonParser.parseReader(it) }
        if (!root.isJsonObject) {
            Logger.getInstance(DiagnosticTemplatesEnProvider::class.java).error("Not json object: $file")
            return@sequence
        }
        for ((jsonKey, jsonVal) in root.asJsonObject.entrySet()) {
            var handled = false
            if (jsonVal.isJsonPrimitive && jsonVal.asJsonPrimitive.isString) {
                // The diagnostic code is the part of the key after the last underscore
                val lastIndexOfUnderscore = jsonKey.lastIndexOf('_')
                // "Foo_2304" yields code 2304. A key with no underscore, or with a non-integer
                // suffix such as "X_abc", falls through to the error log.
                if (lastIndexOfUnderscore != -1) {
                    val codeStr = jsonKey.substring(lastIndexOfUnderscore + 1)
                    try {
                        val code = codeStr.toInt()
                        yield(code to jsonVal.asString)
                        handled = true
                    }
                    catch (_: NumberFormatException) {
                    }
                }
            }
            // Non-string values are logged here too and skipped, so one bad entry does not stop
            // the remaining entries from being yielded.
            if (!handled) {
                Logger.getInstance(DiagnosticMessageParser::class.java)
                    .error("Unexpected json key=$jsonKey, value=$jsonVal")
            }
        }
    }
}
