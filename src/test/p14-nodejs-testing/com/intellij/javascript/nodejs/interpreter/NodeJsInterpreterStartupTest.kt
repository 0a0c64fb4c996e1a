/*
 * Runs the interpreter startup activity directly on an opened project and checks what it does with
 * the project's stored interpreter reference. The activity is found among the postStartupActivity
 * extensions by its class name and runs inside runBlocking. Each test follows the same order: set
 * NodeJsInterpreterManager's interpreterRef, run the activity, then read the reference back.
 */
package com.intellij.javascript.nodejs.interpreter

import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType
import com.intellij.notification.Notifications
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.startup.ProjectActivity
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

class NodeJsInterpreterStartupTest {
  /**
   * Fails unless exactly one registered activity has that class name.
   */
  private fun interpreterActivity(): ProjectActivity =
    ExtensionPointName<Any>("com.intellij.postStartupActivity").extensionList
      .single { it.javaClass.name == "com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManagerStartupActivity" } as ProjectActivity

  @Test
  fun `on open a project interpreter that no longer exists is replaced by node from PATH, with a notice`(@TempDir dir: Path) {
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    val manager = NodeJsInterpreterManager.getInstance(project)
    // This path is never created, so the reference points at a missing file.
    val missing = dir.resolve("gone/bin/node").toString()
    manager.interpreterRef = NodeJsInterpreterRef.create(missing)
    assertEquals(missing, manager.interpreterRef.referenceName)
    // Clears earlier notices so that only those from this run are matched below.
    Notifications.Bus.clearShown()

    runBlocking { interpreterActivity().execute(project) }

    assertTrue(NodeJsLocalInterpreterType.isNodeFromPathRef(manager.interpreterRef))
    val notice = Notifications.Bus.getShown().single { it.groupId == "Node.js interpreter" }
    // The escaped dollar makes the searched text the literal $PATH.
    assertTrue(notice.content.contains("\$PATH"), notice.content)
  }

  @Test
  fun `a valid local interpreter is kept, and node on PATH reports its version`(@TempDir dir: Path) {
    val node = NodeJsLocalInterpreterType.findNodeInPath()
    assumeTrue(node != null, "no node on PATH")
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    val manager = NodeJsInterpreterManager.getInstance(project)
    // Stored by path, so when the reference is kept, the same reference name comes back after the
    // activity.
    manager.interpreterRef = NodeJsInterpreterRef.create(node!!.interpreterSystemIndependentPath)

    runBlocking { interpreterActivity().execute(project) }

    assertEquals(node.interpreterSystemIndependentPath, manager.interpreterRef.referenceName)
    val interpreter = manager.interpreter as NodeJsLocalInterpreter
    assertNull(interpreter.validate(project))
    val version = CompletableFuture<com.intellij.util.text.SemVer?>()
    // The callback may come later, so it completes a future that is read with a 30-second limit.
    interpreter.fetchVersion { version.complete(it) }
    val expected = ProcessBuilder(node.interpreterSystemDependentPath, "--version").start().inputStream.bufferedReader().readText().trim()
    val semVer = version.get(30, TimeUnit.SECONDS)
    assertNotNull(semVer)
    // node --version prints a v-prefixed major.minor.patch, e.g. v18.15.0, so the parsed SemVer is
    // rebuilt into that form for the comparison.
    assertEquals(expected, "v${semVer!!.major}.${semVer.minor}.${semVer.patch}")
  }
}
