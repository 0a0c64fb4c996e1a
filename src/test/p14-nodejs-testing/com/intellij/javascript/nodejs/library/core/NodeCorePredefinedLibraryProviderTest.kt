/*
 * Points idea.system.path into the test's temp folder and registers the machine's node as the
 * project interpreter. It then checks that the Node.js core predefined library is offered only
 * once the folder for node's version exists. check waits for the version first, because the
 * version folder is looked up from node.cachedVersion. The finally block empties the local
 * interpreter list and puts back the previous system path.
 */
package com.intellij.javascript.nodejs.library.core

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType
import com.intellij.lang.javascript.library.JSPredefinedLibraryProvider
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.webcore.libraries.ScriptingLibraryModelBackedBySyntheticLibrary
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** The Node.js core library offered as a predefined library once the interpreter's core folder is downloaded. */
class NodeCorePredefinedLibraryProviderTest {
  @Test
  fun `the core library appears once its folder exists and resolves through the typings`(@TempDir dir: Path) {
    val node = NodeJsLocalInterpreterType.findNodeInPath()
    assumeTrue(node != null, "no node on PATH")
    node!!
    // setProperty returns the previous value, or null if there was none; that value decides below
    // whether to restore the property or clear it.
    val systemPath = System.setProperty("idea.system.path", dir.resolve("system").toString())
    try {
      check(dir, node)
    }
    finally {
      NodeJsLocalInterpreterType.getInstance().setInterpreters(emptyList())
      if (systemPath == null) System.clearProperty("idea.system.path") else System.setProperty("idea.system.path", systemPath)
    }
  }

  private fun check(dir: Path, node: com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter) {
    val projectDir = Files.createDirectories(dir.resolve("app"))
    // Creates node_modules/@types/node so the @types folder exists; that folder is expected below
    // as the library's only resolve root.
    Files.createDirectories(projectDir.resolve("node_modules/@types/node"))
    val project = Launcher.run(arrayOf(projectDir.toString())) {}.project!!
    NodeJsLocalInterpreterType.getInstance().setInterpreters(listOf(node))
    NodeJsInterpreterManager.getInstance(project).setInterpreterRef(NodeJsInterpreterRef.create(node))
    // Blocks until the callback completes the future, for at most 30 seconds; a null version skips
    // the test.
    val version = CompletableFuture<Any?>().also { future -> node.fetchVersion { future.complete(it) } }.get(30, TimeUnit.SECONDS)
    assumeTrue(version != null, "node --version failed")
    val provider = JSPredefinedLibraryProvider.EP_NAME.extensionList.single { it is NodeCorePredefinedLibraryProvider }

    // not downloaded yet: nothing offered
    assertEquals(0, provider.getPredefinedLibraries(project).size)

    // Creating the empty version folder is what makes the provider offer the library.
    Files.createDirectories(NodeCoreLibraryConfigurator.getNodeVersionDir(node.cachedVersion!!.get()).toPath())
    val model = provider.getPredefinedLibraries(project).single() as ScriptingLibraryModelBackedBySyntheticLibrary
    assertEquals("Node.js Core", model.name)
    val typesDir = LocalFileSystem.getInstance().findFileByNioFile(projectDir.resolve("node_modules/@types"))
    assertEquals(2, model.syntheticLibrary!!.sourceRoots.size)
    assertEquals(listOf(typesDir), model.resolveRoots.toList())
  }
}
