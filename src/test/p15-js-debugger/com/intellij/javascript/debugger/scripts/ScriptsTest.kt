/*
 * Tests how a debugger script's URL becomes a file to open, and how per-source files made from a
 * script are cached. A minimal Script supplies only a URL, and each test runs the launcher on a
 * temp folder before calling findRemoteFile and createVmFile directly. Caching is checked through
 * object identity with assertSame and assertNotSame.
 */
package com.intellij.javascript.debugger.scripts

import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.util.Url
import com.intellij.util.Urls
import host.Launcher
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.Vm
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class ScriptsTest {
  /**
   * Carries only the URL that findRemoteFile and createVmFile receive, with every position zero;
   * vm throws, so these tests pass only if neither call reads it.
   */
  private class TestScript(override val url: Url) : UserDataHolderBase(), Script {
    override val type = Script.Type.NORMAL
    override var sourceMap: org.jetbrains.debugger.sourcemap.SourceMap? = null
    override val line = 0
    override val column = 0
    override val endLine = 0
    override val vm: Vm
      get() = throw UnsupportedOperationException()
  }

  @Test
  fun `a script loaded from a local file opens that file, a script known only to the VM opens its VM source`(@TempDir folder: Path) {
    Launcher.run(arrayOf(folder.toString())) {}
    val path = Files.writeString(folder.resolve("app.js"), "console.log(1)\n")
    val localUrl = Urls.newLocalFileUrl(path.toString())
    // Both paths go through toRealPath, so a temp folder reached through a symlink still compares
    // equal to the path of the opened file.
    assertEquals(path.toRealPath(), Path.of(findRemoteFile(TestScript(localUrl), localUrl)!!.path).toRealPath())

    val vmUrl = Urls.parseEncoded("vm://VM42/app.js")!!
    val vmScript = TestScript(vmUrl)
    val vmFile = findRemoteFile(vmScript, vmUrl)
    assertTrue(vmFile is VmScriptFile)
    // Asking again with the same script and URL returns the same VmScriptFile instance instead of
    // a newly built one.
    assertSame(vmFile, findRemoteFile(vmScript, vmUrl))
  }

  @Test
  fun `a source of a script is made once per source index`(@TempDir folder: Path) {
    Launcher.run(arrayOf(folder.toString())) {}
    val script = TestScript(Urls.parseEncoded("http://localhost/app.js")!!)
    val url = Urls.parseEncoded("webpack:///src/a.ts")!!
    val first = createVmFile(url, script, "let a = 1\n", 0)
    // The same URL, script and index 0 return the first file even though different text is passed,
    // so text given on a later call is ignored.
    assertSame(first, createVmFile(url, script, "ignored", 0))
    // A different source index produces a separate file.
    assertNotSame(first, createVmFile(url, script, "let b = 2\n", 1))
    // The cached file keeps the text it was first created with.
    assertEquals("let a = 1\n", String(first.contentsToByteArray()))
  }
}
