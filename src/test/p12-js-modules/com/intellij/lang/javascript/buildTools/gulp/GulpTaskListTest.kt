/*
 * Installs gulp with npm into a temporary folder, writes a gulpfile that exports two tasks, opens
 * the folder as a project with node from PATH as its interpreter, and asks the gulpfile manager
 * for the file's task structure. The manager answers asynchronously through a CatchingConsumer,
 * which the test turns into one future holding either the structure or the fetch exception. A
 * fresh manager that has loaded the first manager's state must then give back the same
 * dependencies, so the saved state has to carry them.
 */
package com.intellij.lang.javascript.buildTools.gulp

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType
import com.intellij.lang.javascript.buildTools.base.JsbtFileManagerProvider
import com.intellij.lang.javascript.buildTools.base.JsbtFileStructure
import com.intellij.lang.javascript.buildTools.base.JsbtTaskFetchException
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.util.CatchingConsumer
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** A gulpfile's tasks listed by running gulp under node, through the registered gulpfile manager, and kept in its saved state. */
class GulpTaskListTest {
  @Test
  fun `tasks with the tasks they run are read from gulp and survive the saved state`(@TempDir folder: Path) {
    // The test is skipped, not failed, where node is absent, because the task list can only come
    // from running gulp.
    assumeTrue(NodeJsLocalInterpreterType.findNodeInPath() != null, "no node on PATH")
    val install = ProcessBuilder("npm", "install", "--no-audit", "--no-fund", "--prefer-offline", "gulp@4")
      .directory(folder.toFile()).redirectErrorStream(true).start()
    // Reading the merged output to the end before waitFor keeps npm from blocking on a full pipe.
    install.inputStream.readAllBytes()
    assumeTrue(install.waitFor() == 0, "npm could not install gulp")
    Files.writeString(folder.resolve("gulpfile.js"), """
      const { series, parallel } = require('gulp');
      function clean(cb) { cb(); }
      function css(cb) { cb(); }
      function js(cb) { cb(); }
      exports.clean = clean;
      exports.build = series(clean, parallel(css, js));
    """.trimIndent())
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    NodeJsInterpreterManager.getInstance(project).setInterpreterRef(NodeJsInterpreterRef.create(NodeJsLocalInterpreterType.findNodeInPath()!!))
    val gulpfile = LocalFileSystem.getInstance().findFileByPath(folder.resolve("gulpfile.js").toString())!!
    // single() fails the test unless exactly one registered provider yields a GulpfileManager.
    val manager = JsbtFileManagerProvider.EP_NAME.extensionList.map { it.getFileManager(project) }.filterIsInstance<GulpfileManager>().single()

    // Typed as Any so one future can carry either outcome; the cast below tells them apart.
    val result = CompletableFuture<Any>()
    manager.fetchStructure(gulpfile, object : CatchingConsumer<JsbtFileStructure, JsbtTaskFetchException> {
      override fun consume(t: JsbtFileStructure) { result.complete(t) }
      override fun consume(e: JsbtTaskFetchException) { result.complete(e) }
    })
    // Waits at most 120 seconds; a value that is not a GulpfileStructure must be the exception,
    // and its description becomes the failure message.
    val structure = result.get(120, TimeUnit.SECONDS) as? GulpfileStructure ?: throw AssertionError((result.get() as JsbtTaskFetchException).description)
    assertEquals(listOf("clean", "build"), structure.getTaskNames())
    // build is series(clean, parallel(css, js)), so its dependencies come out flattened in that
    // order: clean, css, js.
    assertEquals(listOf("clean", "css", "js"), structure.tasks[1].dependencies)

    val restored = GulpfileManager(project)
    // This manager never ran gulp, so its cached structure can only come from the loaded state.
    restored.loadState(manager.state)
    assertEquals(listOf("clean", "css", "js"), restored.getCachedStructure(gulpfile)!!.tasks[1].dependencies)
  }
}
