/*
 * Calls the Dockerfile completion contributor directly on a file written before the project opens.
 * The helper puts the caret one character past the start of a marker string, asks the contributor
 * for variants at that point, and returns the lookup strings in the order the contributor added
 * them. Each assertion therefore also fixes the order of the suggestions.
 */
package com.intellij.docker.dockerFile.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** The registered Dockerfile completion: command keywords at a line's start, the stage's ENV and ARG names, earlier stages after --from. */
class DockerfileCompletionContributorTest {
  @TempDir
  lateinit var folder: Path

  private fun complete(file: PsiFile, at: String, prefix: String = ""): List<String> {
    // Adding one to the marker's index puts the caret after its first character; for
    // "HOME_DIR\nFROM" that is inside $HOME_DIR. A marker that is not found gives an index of -1
    // and an offset of 0.
    val offset = file.text.indexOf(at) + 1
    val contributor = ExtensionPointName<CompletionContributor>("com.intellij.completion.contributor").extensionList
      .filterIsInstance<DockerfileCompletionContributor>().single()
    val lookups = ArrayList<String>()
    // The position is the element just before the caret, and the result set records the lookup
    // string of each element the contributor adds.
    contributor.fillCompletionVariants(CompletionParameters(file.findElementAt(offset - 1), file, offset),
                                       CompletionResultSet(prefix) { lookups.add(it.lookupString) })
    return lookups
  }

  @Test
  fun `keywords, variables of the stage and earlier stages are completed`() {
    val path = Files.writeString(folder.resolve("Dockerfile"), """
      FROM alpine AS build
      ENV OUTSIDE=1
      FROM alpine AS app
      ENV HOME_DIR=/app
      ARG VERSION
      WORKDIR ${'$'}HOME_DIR
      FROM scratch
      COPY --from=app /app /app
      COPY --chown=nobody /app /app
      """.trimIndent())
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!

    // With the prefix WOR, WORKDIR is the only keyword offered.
    assertEquals(listOf("WORKDIR"), complete(file, "WORKDIR", prefix = "WOR"))
    // only the names declared in the stage before the reference
    assertEquals(listOf("HOME_DIR", "VERSION"), complete(file, "HOME_DIR\nFROM"))
    // the stages before the current one, and only for --from
    assertEquals(listOf("build", "app"), complete(file, "app /app /app\nCOPY --chown"))
    // After --chown= no stage names are offered.
    assertEquals(emptyList<String>(), complete(file, "nobody"))
  }
}
