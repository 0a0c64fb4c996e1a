/*
 * Checks that FileCommitSummary collects, for one file, the commits on the checked-out branch that
 * changed it, and narrows them by a date range saved in the summary's log properties. It also
 * checks that the file summary action is shown but stays disabled behind the licence check. The
 * repository is built with command-line git at fixed dates, and .idea/vcs.xml maps the project
 * folder to Git so the opened project finds the repository. A second summary instance is built
 * after the dates are saved.
 */
package com.intellij.ml.llm.vcs.summary

import com.intellij.ml.llm.core.settings.LLMSettingsManager
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.vcs.log.VcsLogFilterCollection
import com.intellij.vcs.log.impl.VcsLogUiPropertiesImpl
import com.intellij.vcsUtil.VcsUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.time.Instant

/** A file's history summary over a real git repository mapped in the project's .idea/vcs.xml (skipped when git is absent). */
class FileCommitSummaryTest {
  /**
   * Sets both the author and committer dates to the given instant, so commit times, and with them
   * the date filter below, do not depend on the clock.
   */
  private fun git(folder: Path, date: String, vararg args: String) {
    val builder = ProcessBuilder(listOf("git", "-c", "user.name=Ann", "-c", "user.email=ann@example.com", *args))
      .directory(folder.toFile()).redirectErrorStream(true)
    builder.environment()["GIT_COMMITTER_DATE"] = date
    builder.environment()["GIT_AUTHOR_DATE"] = date
    val process = builder.start()
    val output = process.inputStream.bufferedReader().readText()
    check(process.waitFor() == 0) { output }
  }

  private fun commit(folder: Path, file: String, text: String, date: String) {
    Files.writeString(folder.resolve(file), text)
    git(folder, date, "add", file)
    git(folder, date, "commit", "-q", "-m", "$file $text")
  }

  @Test
  fun `the file's summary reads the commits on HEAD that touched the file within the saved dates, and the action waits behind the licence`(
    @TempDir folder: Path,
  ) {
    assumeTrue(runCatching { ProcessBuilder("git", "--version").start().waitFor() == 0 }.getOrDefault(false), "git is absent")
    // -b main names the branch, so the later checkout back to it works whatever git's default
    // branch name is.
    git(folder, "2020-01-01T12:00:00Z", "init", "-q", "-b", "main")
    commit(folder, "a.txt", "2019", "2019-06-01T12:00:00Z")
    commit(folder, "a.txt", "2020", "2020-06-01T12:00:00Z")
    commit(folder, "b.txt", "2020", "2020-07-01T12:00:00Z")
    // The side branch commit touches a.txt but is never merged, so it must not appear in a history
    // read from HEAD on main.
    git(folder, "2020-08-01T12:00:00Z", "checkout", "-q", "-b", "side")
    commit(folder, "a.txt", "side", "2020-08-01T12:00:00Z")
    git(folder, "2020-08-01T12:00:00Z", "checkout", "-q", "main")
    commit(folder, "a.txt", "2021", "2021-06-01T12:00:00Z")
    Files.createDirectories(folder.resolve(".idea"))
    // Maps the project directory to Git, so the project opened below registers the folder as a git
    // repository.
    Files.writeString(folder.resolve(".idea/vcs.xml"),
                      "<project><component name=\"VcsDirectoryMappings\"><mapping directory=\"\$PROJECT_DIR\$\" vcs=\"Git\"/></component></project>")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder.resolve("a.txt"))!!

    val summary = FileCommitSummary(project, listOf(VcsUtil.getFilePath(file.path, false)))
    // Without a date filter this gives the three commits on main that changed a.txt, newest first;
    // the b.txt commit and the side commit are left out.
    assertEquals(listOf("a.txt 2021", "a.txt 2020", "a.txt 2019"),
                 summary.fetchCommitDetails(project, summary.repository).map { it.fullMessage })

    val properties = project.getService(GenerateCommitsSummaryLogProperties::class.java) as VcsLogUiPropertiesImpl<*>
    // The bounds are saved as epoch milliseconds in strings. The range 2020-01-01 to 2021-01-01
    // keeps only the commit of 2020-06-01 and drops those of 2019 and 2021.
    properties.saveFilterValues(VcsLogFilterCollection.DATE_FILTER.name, listOf(Instant.parse("2020-01-01T00:00:00Z").toEpochMilli().toString(),
                                                                               Instant.parse("2021-01-01T00:00:00Z").toEpochMilli().toString()))
    val dated = FileCommitSummary(project, listOf(VcsUtil.getFilePath(file.path, false)))
    assertEquals(listOf("a.txt 2020"), dated.fetchCommitDetails(project, dated.repository).map { it.fullMessage })

    val action = ActionManager.getInstance().getAction("AIAssistant.GenerateFileCommitSummary")
    val event = AnActionEvent.createFromDataContext("ProjectViewPopup", null, DataContext { id ->
      when (id) {
        CommonDataKeys.PROJECT.name -> project
        CommonDataKeys.VIRTUAL_FILE.name -> file
        else -> null
      }
    })
    // The setting is application-wide, so the finally block restores it for other tests even if an
    // assertion fails.
    LLMSettingsManager.getInstance().isFileGenerateCommitSummaryEnabled = true
    try {
      // With the setting on, the action is shown but stays disabled behind the licence check.
      action.update(event)
      assertTrue(event.presentation.isVisible)
      assertFalse(event.presentation.isEnabled)
    }
    finally {
      LLMSettingsManager.getInstance().isFileGenerateCommitSummaryEnabled = false
    }
  }
}
