/*
 * Loads LCOV coverage reports into IntelliJ ProjectData for the Wip coverage engine.
 * loadCoverageData takes its base directory from the working directory set earlier, or "." when
 * none was set. It reads the LCOV file relative to that directory and turns each file's line hits
 * into a LineData array indexed by line number. When the base directory's canonical path differs
 * from its absolute path, as with a symlink, entries under the canonical path are also registered
 * under the matching path inside the base directory. Read failures are logged and yield null.
 */
package com.intellij.javascript.debugger.coverage

import com.intellij.coverage.CoverageEngine
import com.intellij.coverage.CoverageRunner
import com.intellij.coverage.CoverageSuite
import com.intellij.javascript.testFramework.coverage.CoverageSerializationUtils
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.rt.coverage.data.LineData
import com.intellij.rt.coverage.data.ProjectData
import java.io.File
import java.io.IOException

class WipCoverageRunner : CoverageRunner() {

    private val LOG = Logger.getInstance(WipCoverageRunner::class.java)

    /**
     * Set through setWorkingDirectory before loading; null makes baseDir fall back to ".".
     */
    private var myWorkingDirectory: String? = null

    fun setWorkingDirectory(workingDirectory: String?) {
        myWorkingDirectory = workingDirectory
    }

    /**
     * Any exception from reading or converting the report is logged and turned into a null result
     * instead of being thrown to the caller.
     */
    override fun loadCoverageData(sessionDataFile: File, baseCoverageSuite: CoverageSuite?): ProjectData? {
        val basePathDir = baseDir
        return try {
            readProjectData(sessionDataFile, basePathDir)
        } catch (e: Exception) {
            LOG.warn("Can't read coverage data", e)
            null
        }
    }

    private val baseDir: File
        get() {
            var basePath = myWorkingDirectory
            if (basePath == null) {
                basePath = "."
            }
            return File(basePath)
        }

    @Throws(IOException::class)
    private fun readProjectData(dataFile: File, basePath: File): ProjectData {
        val projectData = ProjectData()
        val report = CoverageSerializationUtils.readLCOV(basePath, dataFile)

        val targetBaseDir = dereferenceBasePath(basePath)

        for ((path, value) in report.getInfo()) {
            val classData = projectData.getOrCreateClassData(path)
            var maxLineNumber = 0
            if (value.size > 0) {
                val lineHits = value[value.size - 1]
                maxLineNumber = lineHits.lineNumber
            }
            val lines = arrayOfNulls<LineData>(maxLineNumber + 1)
            for (lineHits in value) {
                val lineData = LineData(lineHits.lineNumber, null)
                lineData.hits = lineHits.hits
                lines[lineHits.lineNumber] = lineData
            }
            classData.lines = lines

            // Example: with base link /home/u/proj pointing to /real/proj, targetBaseDir is
            // "/real/proj/", and /real/proj/src/a.js is also stored as /home/u/proj/src/a.js,
            // sharing the same lines array.
            if (targetBaseDir != null) {
                if (path.startsWith(targetBaseDir)) {
                    val trimmedPath = path.substring(targetBaseDir.length)
                    val fileInsideBasePath = File(basePath, trimmedPath)
                    val classData2 = projectData.getOrCreateClassData(fileInsideBasePath.absolutePath)
                    classData2.lines = lines
                }
            }
        }

        return projectData
    }

    /**
     * Both paths are compared in system-independent form, so separator style alone never counts as
     * a difference; the result ends in exactly one "/", and null means no dereferencing is needed
     * or resolution failed.
     */
    private fun dereferenceBasePath(file: File): String? {
        val basePath = FileUtil.toSystemIndependentName(file.absolutePath)
        try {
            val canonicalFile = file.canonicalFile
            val canonicalPath = FileUtil.toSystemIndependentName(canonicalFile.absolutePath)
            if (canonicalPath != basePath) {
                return StringUtil.trimEnd(canonicalPath, '/') + "/"
            }
        } catch (e: IOException) {
            LOG.warn("Failed to dereference " + basePath, e)
        }

        return null
    }

    override fun getPresentableName(): String {
        return "WipPresentableName"
    }

    override fun getId(): String {
        return "WipCoverageRunner"
    }

    override fun getDataFileExtension(): String {
        return "dat"
    }

    /**
     * Pairs this runner only with WipCoverageEngine instances.
     */
    override fun acceptsCoverageEngine(engine: CoverageEngine): Boolean {
        return engine is WipCoverageEngine
    }
}
