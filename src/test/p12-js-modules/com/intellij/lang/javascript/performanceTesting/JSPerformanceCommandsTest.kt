/*
 * Each test builds the same small project, a valid a.js, a broken src/b.js and a notes.txt, then
 * runs one performance command through a PlaybackContext that gathers its messages. The commands
 * visit files in parallel, so messages go into a thread-safe list and are sorted before
 * comparison. Tests cover the parse-errors, resolve and parser comparison commands, and the gists
 * command both as built by the registered command provider and refusing while its registry flag is
 * off.
 */
package com.intellij.lang.javascript.performanceTesting

import com.intellij.lang.javascript.index.gist.JSStubElementGist
import com.intellij.lang.javascript.psi.impl.JSVariableBaseImpl
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.playback.PlaybackContext
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.source.PsiFileImpl
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.performancePlugin.CommandProvider
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * The performance-test commands visit the project's JavaScript files in parallel and report per file.
 */
class JSPerformanceCommandsTest {
  /**
   * JUnit injects a fresh directory into this field for each test method.
   */
  @TempDir
  lateinit var folder: Path

  /**
   * Set by run and read both by the playback context and by the gists test afterwards.
   */
  private lateinit var project: Project

  /**
   * The factory receives the prefix as command text and 1 as line number, matching the commands'
   * (text, line) constructors.
   */
  private fun run(command: (String, Int) -> VirtualFilesVisitorCommand, prefix: String): List<String> {
    Files.writeString(folder.resolve("a.js"), "var x = 1;\nfunction f() { return x; }\n")
    Files.createDirectories(folder.resolve("src"))
    Files.writeString(folder.resolve("src/b.js"), "var y = (1;\nvar z = ;\n")
    // Broken JavaScript-like text in a .txt file; the parse-errors test expects no report for it.
    Files.writeString(folder.resolve("notes.txt"), "var = ;")
    project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // message can be called from several visiting threads at once.
    val messages = CopyOnWriteArrayList<String>()
    val context = object : PlaybackContext {
      override fun getProject(): Project = this@JSPerformanceCommandsTest.project
      override fun message(text: String, currentLine: Int) {
        messages.add(text)
      }
    }
    // Waits up to 60 seconds for the command's promise to complete.
    command(prefix, 1).execute(context).blockingGet(60, TimeUnit.SECONDS)
    // Sorting removes the order that parallel visiting would otherwise vary.
    return messages.sorted()
  }

  @Test
  fun `the parse-errors command reports the JavaScript files with errors`() {
    // the count is what the parser's recovery makes of the two broken statements
    val messages = run(::JSCheckParseErrorsCommand, JSCheckParseErrorsCommand.PREFIX)
    // Each message reads "prefix: path -> count", and only src/b.js is reported.
    assertEquals(listOf("js-parse-errors: src/b.js"), messages.map { it.substringBefore(" -> ") })
    assertTrue(messages.single().substringAfter(" -> ").toInt() > 0)
  }

  @Test
  fun `the resolve command reports each reference with its target`() {
    // zero-based line and column of the name, and of the target's name
    assertEquals(listOf("jsref: a.js:1:22 x -> a.js:0:4"), run(::JSResolveReferencesCommand, JSResolveReferencesCommand.PREFIX))
  }

  @Test
  fun `the parser comparison finds the project's trees as a fresh parse`() {
    // An empty list means the command reported no file whose tree differs.
    assertEquals(emptyList<String>(), run(::JSCompareParsersCommand, JSCompareParsersCommand.PREFIX))
  }

  /** The gists command as the registered command provider creates it. */
  private fun buildGists(text: String, line: Int): VirtualFilesVisitorCommand =
    ExtensionPointName<CommandProvider>("com.jetbrains.performancePlugin.commandProvider").extensionList
      .single { it is JSPerformanceCommands }.commands.getValue(JSBuildGistsCommand.PREFIX).invoke(text, line) as VirtualFilesVisitorCommand

  @Test
  fun `the gists command builds the gist that a variable's data is then read from`() {
    // Building the gists reports nothing for this project.
    assertEquals(emptyList<String>(), run(::buildGists, JSBuildGistsCommand.PREFIX))
    val file = LocalFileSystem.getInstance().findFileByPath(folder.resolve("a.js").toString())!!
    // PSI is read off the event dispatch thread, so each lookup runs in a read action.
    fun variable() = ReadAction.compute<JSVariableBaseImpl<*, *>, Throwable> {
      PsiTreeUtil.findChildOfType(PsiManager.getInstance(project).findFile(file), JSVariableBaseImpl::class.java)!!
    }
    val gist = JSStubElementGist.getInstance(project)
    val built = gist.getData(variable())
    // a fresh tree of the unchanged file, its stub tree bound as the host loads it: the data comes from the gist by stub id
    PsiManager.getInstance(project).dropPsiCaches()
    val fresh = variable()
    (fresh.containingFile as PsiFileImpl).calcStubTree()
    // assertSame requires the very same object, not an equal one recomputed from the new tree.
    assertSame(built, gist.getData(fresh))
  }

  @Test
  fun `the gists command refuses while stub element gists are off`() {
    // The registry is global, so the finally block turns the flag back on for the tests that
    // follow.
    Registry.get("js.use.stub.element.gists").setValue(false)
    try {
      assertThrows<IllegalStateException> { run(::buildGists, JSBuildGistsCommand.PREFIX) }
    }
    finally {
      Registry.get("js.use.stub.element.gists").setValue(true)
    }
  }
}
