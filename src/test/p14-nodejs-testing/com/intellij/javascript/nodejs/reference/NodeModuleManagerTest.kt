/*
 * Lays out a Node package under app, Node's fs typings in the root node_modules/@types/node, and a
 * scripts folder with no package.json, then queries NodeModuleManager and NodeCoreLibraryManager.
 * A file inside the package should see the core modules, whose files resolve to those typings, and
 * its own node_modules packages. A file outside any package should see no core modules. The core
 * library manager is then checked to tell typings files and core module names from ordinary
 * packages.
 */
package com.intellij.javascript.nodejs.reference

import com.intellij.javascript.nodejs.ModuleType
import com.intellij.javascript.nodejs.library.core.NodeCoreLibraryManager
import com.intellij.openapi.vfs.LocalFileSystem
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** Node.js modules visible from a file and core modules resolved to the project's Node.js typings. */
class NodeModuleManagerTest {
  private fun write(dir: Path, relative: String, text: String) {
    val file = dir.resolve(relative)
    Files.createDirectories(file.parent)
    Files.writeString(file, text)
  }

  @Test
  fun `a file of a Node package sees the core modules and its node_modules packages`(@TempDir dir: Path) {
    write(dir, "app/package.json", """{"name": "app", "dependencies": {"lodash": "^4.0.0"}}""")
    write(dir, "app/src/index.js", "require('fs')\n")
    write(dir, "app/node_modules/lodash/package.json", """{"name": "lodash", "main": "lodash.js"}""")
    write(dir, "app/node_modules/lodash/lodash.js", "\n")
    // The typings sit above app, in the root's node_modules, yet still back the core modules seen
    // from inside app.
    write(dir, "node_modules/@types/node/fs.d.ts", "declare module 'fs' {}\n")
    write(dir, "scripts/build.js", "\n")
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    val file = { path: String -> LocalFileSystem.getInstance().findFileByNioFile(dir.resolve(path))!! }
    val manager = NodeModuleManager.getInstance(project)

    // associateBy keeps the last module for each name, so a name listed twice is checked by its
    // last entry.
    val visible = manager.collectVisibleNodeModules(file("app/src/index.js")).associateBy { it.name }
    assertEquals(ModuleType.CORE_MODULE, visible["fs"]!!.type)
    assertEquals(file("node_modules/@types/node/fs.d.ts"), visible["fs"]!!.virtualFile)
    // Internal names such as _stream_readable are listed, while sys is not.
    assertTrue("_stream_readable" in visible && "sys" !in visible)
    assertEquals(ModuleType.NODE_MODULES_DIR, visible["lodash"]!!.type)
    // scripts has no package.json, so build.js sees no core modules.
    assertFalse(manager.collectVisibleNodeModules(file("scripts/build.js")).any { it.type == ModuleType.CORE_MODULE })

    // The "node:" prefix is accepted and leads to the same typings file as plain fs.
    val fs = manager.resolveNonPathModule("node:fs", file("app/src/index.js"))!!
    assertEquals(file("node_modules/@types/node/fs.d.ts"), fs.moduleMainFile)
    assertEquals(ModuleType.CORE_MODULE, fs.type)
    // With a null context file, no core module is resolved.
    assertNull(manager.resolveCoreModule("path", null))

    val core = NodeCoreLibraryManager.getInstance(project)
    assertTrue(core.isCoreLibraryFile(file("node_modules/@types/node/fs.d.ts")))
    assertFalse(core.isCoreLibraryFile(file("app/node_modules/lodash/lodash.js")))
    // These name checks are static, and they also accept the "node:" prefix.
    assertTrue(NodeCoreLibraryManager.isCoreModuleName("node:fs") && !NodeCoreLibraryManager.isCoreModuleName("lodash"))
  }
}
