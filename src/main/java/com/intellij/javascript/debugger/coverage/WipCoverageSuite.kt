/*
 * Coverage suite that is tied to one WipCoverageEngine. The short constructor leaves the suite
 * settings at BaseCoverageSuite's defaults. The long constructor forwards the name, file provider,
 * timestamp, flags, runner and project to the base class.
 */
package com.intellij.javascript.debugger.coverage

import com.intellij.coverage.BaseCoverageSuite
import com.intellij.coverage.CoverageFileProvider
import com.intellij.coverage.CoverageRunner
import com.intellij.openapi.project.Project

class WipCoverageSuite : BaseCoverageSuite {
    private val coverageEngine: WipCoverageEngine

    constructor(coverageEngine: WipCoverageEngine) : super() {
        this.coverageEngine = coverageEngine
    }

    constructor(coverageRunner: CoverageRunner,
                name: String,
                fileProvider: CoverageFileProvider?,
                lastCoverageTimeStamp: Long,
                coverageByTestEnabled: Boolean,
                tracingEnabled: Boolean,
                trackTestFolders: Boolean,
                project: Project?,
                coverageEngine: WipCoverageEngine) : super(name, fileProvider, lastCoverageTimeStamp, coverageByTestEnabled, tracingEnabled, trackTestFolders, coverageRunner, project) {
        this.coverageEngine = coverageEngine
    }

    /**
     * The return type is narrowed, so callers get the engine that was passed to the constructor
     * without a cast.
     */
    override fun getCoverageEngine(): WipCoverageEngine {
        return coverageEngine
    }
}
