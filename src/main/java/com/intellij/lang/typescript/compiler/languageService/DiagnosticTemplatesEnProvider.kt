/*
 * Supplies English TypeScript diagnostic message templates for a given compiler version from a
 * per-version JSON file kept under the IDE system directory, downloading it on first use.
 * getTemplates asks getDownloadedPath for that file. getDownloadedPath remembers the last
 * version's outcome in a volatile field and downloads under a shared lock. The path then goes to a
 * memory cache, which reads it through getCodeToTemplate as code-to-template pairs.
 */
package com.intellij.lang.typescript.compiler.languageService

import com.google.gson.JsonParser
import com.intellij.lang.javascript.boilerplate.GithubDownloadUtil
import com.intellij.lang.typescript.compiler.languageService.DiagnosticTemplatesMemoryCache.GetCriteria
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.registry.Registry
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.intellij.util.io.HttpRequests
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.io.path.isRegularFile

@Service(Service.Level.PROJECT)
class DiagnosticTemplatesEnProvider {
    /**
     * The cache is given getCodeToTemplate as the reader it applies to a downloaded file.
     */
    private val myCache = DiagnosticTemplatesMemoryCache(::getCodeToTemplate)
    private val myCacheSubdir = "typescript-diag-message-parser"

    @Volatile
    private var myDownloadedFile: DownloadedFile? = null

    /**
     * With 20_000 ms, a failure recorded at 1000 ms blocks attempts while now is below 21000; at
     * exactly 21000 the check is false and a new download is tried.
     */
    private val myDownloadRetryIntervalMs: Int = 20_000

    private class DownloadedFile(val version: String,
                                 val status: DownloadStatus)

    private sealed class DownloadStatus

    private class SuccessfullyDownloaded(val file: Path) : DownloadStatus()

    private object VersionNotFound : DownloadStatus()

    private class DownloadFailed(val whenMs: Long) : DownloadStatus()

    @RequiresBackgroundThread
    fun getTemplates(version: String, getCriteria: GetCriteria): List<String> {
        val file = getDownloadedPath(version)
        /**
         * A null path means no file could be obtained, so callers get an empty list instead of an
         * exception.
         */
        return if (file == null) {
            emptyList()
        } else {
            myCache.getTemplates(file, getCriteria)
        }
    }

    private fun getDownloadedPath(version: String): Path? {
        myDownloadedFile?.let {
            if (it.version == version) {
                // A remembered success whose file has since vanished falls through to the disk
                // check and a new download, while VersionNotFound stops further attempts for this
                // version.
                when (val status = it.status) {
                    is VersionNotFound -> return null
                    is SuccessfullyDownloaded -> if (status.file.isRegularFile()) return status.file
                    // a failed download is not retried until the retry interval has passed
                    is DownloadFailed -> if (status.whenMs + myDownloadRetryIntervalMs > System.currentTimeMillis()) return null
                }
            }
        }
        // The file name embeds the version, so versions are stored side by side, and a file
        // already on disk is reused without downloading.
        val targetFile = Paths.get(PathManager.getSystemPath(), myCacheSubdir, "diagnosticMessages-en-$version.json")
        if (targetFile.isRegularFile()) {
            myDownloadedFile = DownloadedFile(version, SuccessfullyDownloaded(targetFile))
            return targetFile
        }
        try {
            // one download at a time across all provider instances
            synchronized(Companion) {
                // Rechecked inside the lock because another thread may have finished the same
                // download while this one waited.
                if (!targetFile.isRegularFile()) {
                    // The URL comes from a registry setting, with its literal ${version}
                    // placeholder replaced by the requested version.
                    val url = Registry.stringValue("ts.highlightCodeInErrorTooltips.diagnosticMessages.url").replace("\${version}", version)
                    GithubDownloadUtil.downloadAtomically(null, url, targetFile.toFile(), "microsoft", "TypeScript")
                }
            }
            myDownloadedFile = DownloadedFile(version, SuccessfullyDownloaded(targetFile))
            return targetFile
        } catch (e: IOException) {
            // A 404 status wrapped as the cause marks the version as absent; any other IOException
            // records the time so the retry interval applies.
            if ((e.cause as? HttpRequests.HttpStatusException)?.statusCode == 404) {
                myDownloadedFile = DownloadedFile(version, VersionNotFound)
            } else {
                myDownloadedFile = DownloadedFile(version, DownloadFailed(System.currentTimeMillis()))
            }
            return null
        }
    }

    companion object {

        /**
         * Lazy, so the file is opened and parsed only when the sequence is iterated; each pair is
         * an entry's numeric code and its key, the template text, so an entry whose code is 2322
         * yields 2322 paired with that key.
         */
        fun getCodeToTemplate(file: Path): Sequence<Pair<Int, String>> = sequence {
            val root = Files.newBufferedReader(file).use { JsonParser.parseReader(it) }
            // A root that is not an object is logged and yields nothing.
            if (!root.isJsonObject) {
                Logger.getInstance(DiagnosticTemplatesEnProvider::class.java).error("Not json object: $file")
                return@sequence
            }
            for ((jsonKey, jsonVal) in root.asJsonObject.entrySet()) {
                // An entry without a numeric code is logged and skipped, and the remaining entries
                // are still yielded.
                if (jsonVal.isJsonObject && jsonVal.asJsonObject.has("code") && jsonVal.asJsonObject.get("code").isJsonPrimitive
                    && jsonVal.asJsonObject.get("code").asJsonPrimitive.isNumber) {
                    yield(jsonVal.asJsonObject.get("code").asInt to jsonKey)
                } else {
                    Logger.getInstance(DiagnosticTemplatesEnProvider::class.java).error("In $file unexpected json value=$jsonVal with key=$jsonKey")
                }
            }
        }
    }
}
