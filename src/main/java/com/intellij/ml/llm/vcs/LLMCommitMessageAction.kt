package com.intellij.ml.llm.vcs

import com.intellij.openapi.diff.impl.patch.IdeaTextPatchBuilder
import com.intellij.openapi.diff.impl.patch.UnifiedDiffWriter
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.openapi.vcs.changes.Change
import com.intellij.openapi.vcs.changes.ContentRevision
import com.intellij.openapi.vcs.changes.CurrentContentRevision
import com.intellij.project.stateStore
import java.io.StringWriter
import java.nio.file.Path

const val COMMIT_CHAT_MESSAGE_LIMIT = 8192

// Drops the "diff --git" and "index" header lines from a unified diff
internal fun String.trimDiff() = lines()
    .filterNot { it.startsWith("diff --git ") || it.startsWith("index ") }
    .joinToString("\n")

internal fun Change.isBinaryOrTooLarge(): Boolean {
  fun ContentRevision?.isBinaryOrTooLarge() = when {
    IdeaTextPatchBuilder.isBinaryRevision(this) -> true
    this is CurrentContentRevision -> virtualFile?.let { FileUtilRt.isTooLarge(it.length) } ?: false
    else -> false
  }

  return beforeRevision.isBinaryOrTooLarge() || afterRevision.isBinaryOrTooLarge()
}

internal fun calculateDiff(changes: Collection<Change>, project: Project): String {
  val myDiffString = StringWriter().apply {
    val patch = IdeaTextPatchBuilder.buildPatch(
      project,
      changes.filterNot { it.isBinaryOrTooLarge() },
      Path.of(project.basePath!!),
      false,
      true
    )
    UnifiedDiffWriter.write(
      project,
      project.stateStore.projectBasePath,
      patch,
      this,
      "\n",
      null,
      emptyList(),
    )
  }.toString()
  return myDiffString.trimDiff()
}
