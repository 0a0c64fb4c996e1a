/*
 * Tests how ScriptDirectoryInfo files loaded scripts into a tree. addEntry places each script
 * under a node for its scheme and host and one node per path folder. removeEntry takes a script
 * out again and drops folders left empty, while keeping folders that still hold scripts.
 */
package com.intellij.javascript.debugger.scripts

import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.util.Url
import com.intellij.util.Urls
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.sourcemap.SourceMap
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ScriptDirectoryInfoTest {
  /**
   * A minimal Script in which only url, line and column vary. endLine equals line, and vm throws,
   * so the tree code must not touch vm.
   */
  private class LoadedScript(override val url: Url, override val line: Int = 0, override val column: Int = 0) : UserDataHolderBase(), Script {
    override val type = Script.Type.NORMAL
    override var sourceMap: SourceMap? = null
    override val endLine = line
    override val vm: Vm
      get() = throw UnsupportedOperationException()
  }

  @Test
  fun `the scripts tab files scripts under their host and folders, names inline scripts by position, and prunes emptied folders`() {
    val root = ScriptDirectoryInfo("<root>", Urls.newUnparsable(""))
    val app = Urls.newFromEncoded("http://localhost:8080/js/app.js")
    val util = Urls.newFromEncoded("http://localhost:8080/js/lib/util.js")
    val page = Urls.newFromEncoded("http://localhost:8080/index.html")
    addEntry(LoadedScript(app), app, root, null)
    addEntry(LoadedScript(util), util, root, null)
    addEntry(LoadedScript(page, line = 2, column = 4), page, root, null)

    val host = root.childNameToInfo["http://localhost:8080"] as ScriptDirectoryInfo
    val js = host.childNameToInfo["js"] as ScriptDirectoryInfo
    assertTrue(js.childNameToInfo["app.js"]!!.isFile)
    assertEquals(app, js.childNameToInfo["app.js"]!!.url)
    assertEquals(setOf("js", "index.html:3:5"), host.childNameToInfo.keys)

    // A new LoadedScript with the same url is enough to remove the entry, and the emptied lib
    // folder goes with it.
    removeEntry(LoadedScript(util), util, root)
    assertEquals(setOf("app.js"), js.childNameToInfo.keys)
    removeEntry(LoadedScript(page, line = 2, column = 4), page, root)
    assertEquals(setOf("js"), host.childNameToInfo.keys)
  }
}
