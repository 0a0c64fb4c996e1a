/*
 * Lays out app/node_modules/a/node_modules/b/lib/x.js, with a package.json in app and in a. From
 * x.js it then asks JSLibraryUtil for the outermost and innermost library folders, the nearest
 * node_modules resolve root and the nearest config file. It also asks whether a node_modules
 * folder lies between the file and a given ancestor. Two more tests cover the refresh callback and
 * matching library paths by whole folder name.
 */
package com.intellij.lang.javascript.library

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.vfs.LocalFileSystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JSLibraryUtilTest {
  @Test
  fun `library folders, resolve roots and config files are found from a file in nested packages`(@TempDir folder: Path) {
    val file = folder.resolve("app/node_modules/a/node_modules/b/lib/x.js")
    Files.createDirectories(file.parent)
    Files.writeString(file, "")
    Files.writeString(folder.resolve("app/package.json"), "{}")
    Files.writeString(folder.resolve("app/node_modules/a/package.json"), "{}")
    val fs = LocalFileSystem.getInstance()
    val vFile = fs.findFileByNioFile(file)!!
    val app = fs.findFileByNioFile(folder.resolve("app"))!!

    // The top library folder is the package under the outermost node_modules, a; the plain library
    // folder is the innermost, b.
    assertEquals("a", JSLibraryUtil.getTopLibraryFolder(vFile, JSLibraryUtil.NODE_MODULES, null).name)
    assertEquals("b", JSLibraryUtil.getLibraryFolder(vFile).name)
    // The closest resolve root above x.js is the node_modules inside a.
    assertEquals(fs.findFileByNioFile(folder.resolve("app/node_modules/a/node_modules"))!!, JSLibraryUtil.findUpClosestNodeModulesResolveRoot(vFile))
    // b has no package.json, so the search climbs to the one in a.
    assertEquals(fs.findFileByNioFile(folder.resolve("app/node_modules/a/package.json")), JSLibraryUtil.findConfigFile(vFile, "package.json"))
    assertTrue(JSLibraryUtil.hasDirectoryInPath(vFile, JSLibraryUtil.NODE_MODULES, app))
    // The search stops at the given ancestor without counting it. Up to app it meets a
    // node_modules folder, but up to the inner node_modules it meets none.
    assertFalse(JSLibraryUtil.hasDirectoryInPath(vFile, JSLibraryUtil.NODE_MODULES, fs.findFileByNioFile(folder.resolve("app/node_modules/a/node_modules"))))
    // app lies in no node_modules folder, so it has no resolve root.
    assertNull(JSLibraryUtil.findUpClosestNodeModulesResolveRoot(app))
  }

  @Test
  fun `the refresh callback runs when no file is found`(@TempDir folder: Path) {
    var finished = false
    // With no file found there is nothing to refresh, yet the callback has run by the time the
    // call returns.
    JSLibraryUtil.markDirtyAndRefresh(false, true, true, ModalityState.nonModal(), { finished = true }, folder.resolve("missing").toFile())
    assertTrue(finished)
  }

  @Test
  fun `a library path needs a whole folder name`() {
    // Backslash separators count, and a bare folder name also matches.
    assertTrue(JSLibraryUtil.isProbableLibraryPath("C:\\work\\bower_components\\x.js"))
    assertTrue(JSLibraryUtil.isProbableLibraryPath("node_modules"))
    // A folder name that only contains or begins with node_modules does not match.
    assertFalse(JSLibraryUtil.isProbableLibraryPath("/work/my_node_modules/x.js"))
    assertFalse(JSLibraryUtil.isProbableLibraryPath("/work/node_modules_old/x.js"))
  }
}
