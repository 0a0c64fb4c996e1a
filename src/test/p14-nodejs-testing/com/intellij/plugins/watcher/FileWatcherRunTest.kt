/*
 * Runs file watchers end to end in an opened project. A watcher is stored through
 * ProjectTasksOptions and a text file is changed. The test waits until TaskRunner is no longer
 * busy, then checks the output file, the watcher's enabled state, notifications or the problems an
 * inspection reports. Changes are triggered either by calling the task runner directly for a file
 * or by editing and saving its document, which goes through the host's own file-change listener.
 * Every watcher is built by one helper and then adjusted per test, and the commands are sh
 * one-liners, so a POSIX shell is needed.
 */
package com.intellij.plugins.watcher

import com.intellij.codeInspection.InspectionManager
import com.intellij.notification.Notifications
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Condition
import com.intellij.openapi.util.Pair
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.plugins.watcher.model.ProjectTasksOptions
import com.intellij.plugins.watcher.inspections.TaskProblemsInspection
import com.intellij.plugins.watcher.model.TaskOptions
import com.intellij.psi.PsiManager
import com.intellij.tools.FilterInfo
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class FileWatcherRunTest {
  /**
   * Fails early if any class of the watcher plugin failed while the project was opened, and prints
   * the failures.
   */
  private fun open(dir: Path): Project {
    val report = Launcher.run(arrayOf(dir.toString())) {}
    assertTrue(report.failures.none { it.className.startsWith("com.intellij.plugins.watcher") }, report.failures.toString())
    return report.project!!
  }

  /**
   * Each watcher is named Upper and applies to .txt files. The backslashes keep Kotlin from
   * expanding the dollar signs, so the strings hold the watcher macros themselves. The watcher
   * runs in the changed file's folder and writes its stdout to the file's name with .out.
   */
  private fun watcher(program: String, arguments: String) = TaskOptions().apply {
    name = "Upper"
    fileExtension = "txt"
    this.program = program
    this.arguments = arguments
    workingDir = "\$FileDir\$"
    output = "\$FileNameWithoutExtension\$.out"
    isOutputFromStdout = true
    exitCodeBehavior = TaskOptions.ExitCodeBehavior.NEVER
  }

  /** Runs the watchers of the changed file as the host does, and waits until they are done. */
  private fun change(project: Project, file: Path) {
    // The file must already be known to the virtual file system; the !! fails otherwise.
    val virtualFile = LocalFileSystem.getInstance().findFileByPath(file.toString())!!
    // The condition accepts every task, so no watcher of the file is filtered out.
    FwTaskRunner.tryFindTasksAndRun(project, virtualFile, Condition { true })
    waitIdle(project)
  }

  /** Edits the file in its document and saves it, as the user does, and waits until the watchers it triggers are done. */
  private fun editAndSave(project: Project, file: Path, text: String) {
    val virtualFile = LocalFileSystem.getInstance().findFileByPath(file.toString())!!
    // Reading the document, changing it in a write command and saving it all happen on the event
    // thread, and invokeAndWait returns only after the save.
    ApplicationManager.getApplication().invokeAndWait {
      val document = FileDocumentManager.getInstance().getDocument(virtualFile)!!
      WriteCommandAction.runWriteCommandAction(project, null, null, Runnable { document.setText(text) })
      FileDocumentManager.getInstance().saveDocument(document)
    }
    waitIdle(project)
  }

  /**
   * Polls every 50 ms for up to 20 seconds, then asserts the runner is idle, so a watcher that
   * hangs fails the test instead of blocking it.
   */
  private fun waitIdle(project: Project) {
    val runner = TaskRunner.getInstance(project)
    val deadline = System.currentTimeMillis() + 20_000
    while (runner.isBusy && System.currentTimeMillis() < deadline) Thread.sleep(50)
    assertFalse(runner.isBusy)
  }

  @Test
  fun `a file edited and saved runs the watcher's command on it and its output becomes the output file`(@TempDir dir: Path) {
    val project = open(dir)
    // the arguments name the changed file by macro; the command's stdout is the output file
    val watcher = watcher("sh", "-c \"tr a-z A-Z < \$FileName\$\"")
    // The second value of each pair is the watcher's enabled flag.
    ProjectTasksOptions.getInstance(project).setTasks(listOf(Pair.create(watcher, true)))
    Files.writeString(dir.resolve("notes.txt"), "hello\n")
    // notes.md has another extension and must not trigger the watcher.
    Files.writeString(dir.resolve("notes.md"), "not watched\n")

    // the registered file-change listener runs the watchers of a saved file
    editAndSave(project, dir.resolve("notes.txt"), "hello watcher\n")
    // Saving notes.md afterwards shows that a change to a file of another type starts nothing.
    editAndSave(project, dir.resolve("notes.md"), "still not watched\n")

    assertEquals("HELLO WATCHER\n", Files.readString(dir.resolve("notes.out")))
    // notes.md is no file of the watcher's type: it ran once, for notes.txt
    assertEquals(listOf("notes.md", "notes.out", "notes.txt"), Files.list(dir).map { it.fileName.toString() }.sorted().toList())
  }

  @Test
  fun `a watcher killed with exit code 137 writes no output file`(@TempDir dir: Path) {
    val project = open(dir)
    // The command prints a line and then exits with 137.
    ProjectTasksOptions.getInstance(project).setTasks(listOf(Pair.create(watcher("sh", "-c \"echo partial; exit 137\""), true)))
    Files.writeString(dir.resolve("notes.txt"), "hello\n")

    change(project, dir.resolve("notes.txt"))

    // Even the line already printed is not written to notes.out.
    assertFalse(Files.exists(dir.resolve("notes.out")))
  }

  @Test
  fun `a watcher whose program is not found is disabled and the user is told`(@TempDir dir: Path) {
    val project = open(dir)
    // No program of this name exists, so starting the watcher fails.
    val watcher = watcher("no-such-watcher-tool", "\$FileName\$")
    val options = ProjectTasksOptions.getInstance(project)
    options.setTasks(listOf(Pair.create(watcher, true)))
    Files.writeString(dir.resolve("notes.txt"), "hello\n")
    // Clears earlier notifications so the check below sees only what this run shows.
    Notifications.Bus.clearShown()

    change(project, dir.resolve("notes.txt"))

    // The watcher is turned off in the project's options and produced no output.
    assertFalse(options.hasEnabledWatcherWithName("Upper"))
    assertFalse(Files.exists(dir.resolve("notes.out")))
    // One shown notification must belong to the File Watchers group and name the watcher in its
    // title; the failure message lists all shown ones.
    assertTrue(Notifications.Bus.getShown().any { it.groupId == "File Watchers" && it.title.contains("Upper") },
               Notifications.Bus.getShown().toString())
  }

  @Test
  fun `a problem the tool reports as file and line is shown by the inspection on that line`(@TempDir dir: Path) {
    val project = open(dir)
    // The command prints notes.txt:2: unexpected token and exits with 3.
    val watcher = watcher("sh", "-c \"echo \$FileName\$:2: unexpected token; exit 3\"").apply {
      // With stdout not used as output and an empty output pattern, no output file is written. The
      // filter splits each printed line into file path, line and message.
      isOutputFromStdout = false
      output = ""
      outputFilters = arrayOf(FilterInfo("\$FILE_PATH\$:\$LINE\$: \$MESSAGE\$", "", ""))
    }
    ProjectTasksOptions.getInstance(project).setTasks(listOf(Pair.create(watcher, true)))
    Files.writeString(dir.resolve("notes.txt"), "first\nsecond\n")

    change(project, dir.resolve("notes.txt"))

    val psiFile = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve("notes.txt").toString())!!)!!
    // checkFile is called with isOnTheFly true and must return a non-null list of problem
    // descriptors.
    val problems = TaskProblemsInspection().checkFile(psiFile, InspectionManager.getInstance(project), true)!!
    assertEquals(listOf("unexpected token"), problems.map { it.descriptionTemplate })
    // the tool counts lines from 1, the editor from 0
    assertEquals(listOf(1), TaskRunner.getInstance(project).problemsHolder.findProblems(psiFile).map { it.line })
    // a failing tool does not disable its watcher
    assertTrue(ProjectTasksOptions.getInstance(project).hasEnabledWatcherWithName("Upper"))
  }
}
