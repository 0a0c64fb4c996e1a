/*
 * Formats per-file and per-directory coverage summaries for Vitest runs and keeps library
 * directories out of collection. The inherited simple annotator supplies the line and file counts
 * in the info objects passed in.
 */
package com.intellij.javascript.testing.vitest.coverage

import com.intellij.coverage.BaseCoverageAnnotator
import com.intellij.coverage.CoverageBundle
import com.intellij.coverage.SimpleCoverageAnnotator
import com.intellij.openapi.project.Project
import org.jetbrains.annotations.Nls

class VitestCoverageAnnotator(project: Project) : SimpleCoverageAnnotator(project) {
  override fun shouldCollectCoverageInsideLibraryDirs(): Boolean {
    return false
  }

  override fun getLinesCoverageInformationString(info: BaseCoverageAnnotator.FileCoverageInfo): @Nls String? {
    // With no lines there is nothing to report, so null yields no text.
    if (info.totalLineCount == 0) {
      return null
    }

    return if (info.coveredLineCount == 0) CoverageBundle.message("lines.covered.info.not.covered")
    else calcCoveragePercentage(info) + CoverageBundle.message("lines.covered.info.percent.lines.covered")
  }

  override fun getFilesCoverageInformationString(info: BaseCoverageAnnotator.DirCoverageInfo): @Nls String? {
    if (info.totalFilesCount == 0) {
      return null
    }
    // The count is also handed to the message so its wording can depend on the number of files.
    return info.totalFilesCount.toString() + " " + CoverageBundle.message("coverage.info.string.file", info.totalFilesCount)
  }
}
