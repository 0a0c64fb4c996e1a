/*
 * Resolves the one registered downloadable interpreter from a reference. It then calls
 * ensureInstalled with an unpacked folder already in place, and checks that the interpreter handed
 * back is a registered, valid local one. The local interpreter list is saved first. In finally,
 * that list is put back and the unpacked folder is removed, even when an assertion fails.
 */
package com.intellij.javascript.nodejs.interpreter.download

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType
import com.intellij.openapi.util.io.FileUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/**
 * The Node.js to download is found from its stored reference through the registered interpreter type. nodejs.org is
 * not reachable here, so the download is already unpacked where it goes: it is taken as installed and becomes a local interpreter.
 */
class NodeJsDownloadServiceTest {
  @Test
  fun `the interpreter to download resolves from its reference, and once unpacked it is a local interpreter`(@TempDir dir: Path) {
    val node = NodeJsLocalInterpreterType.findNodeInPath()
    assumeTrue(node != null, "no node on PATH")
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    // single fails unless the downloadable type lists exactly one interpreter.
    val reference = NodeJsInterpreterRef.create(NodeDownloadableInterpreterType.instance.interpreters.single())
    val toDownload = reference.resolve(project) as NodeJsDownloadableInterpreter
    assertEquals("18.15.0", toDownload.toString())

    val unpacked = Path.of(NodeJsDownloadService.Handler.installDirectory, "node-v18.15.0-linux-x64")
    val localType = NodeJsLocalInterpreterType.getInstance()
    val before = localType.interpreters
    try {
      Files.createDirectories(unpacked.resolve("bin"))
      // A link to the machine's node, so the installed interpreter can be validated; this is why
      // the test needs node on PATH.
      Files.createSymbolicLink(unpacked.resolve("bin/node"), Path.of(node!!.interpreterSystemDependentPath))
      val installed = CompletableFuture<NodeJsInterpreter>()
      // The callback hands back the installed interpreter, possibly later, so it goes through a
      // future that is read with a 30-second limit.
      NodeJsDownloadService.instance.ensureInstalled(project, toDownload) { installed.complete(it) }
      val local = installed.get(30, TimeUnit.SECONDS) as NodeJsLocalInterpreter
      assertEquals(FileUtil.toSystemIndependentName(unpacked.resolve("bin/node").toString()), local.interpreterSystemIndependentPath)
      assertTrue(local in localType.interpreters)
      assertNull(local.validate(project))
    }
    finally {
      // Installing adds the new interpreter to this list, so the earlier list is restored here.
      localType.interpreters = before
      FileUtil.delete(unpacked.toFile())
    }
  }
}
