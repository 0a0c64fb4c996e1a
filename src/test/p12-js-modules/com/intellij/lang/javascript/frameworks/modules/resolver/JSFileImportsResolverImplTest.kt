/*
 * Checks the imports resolver on a written tree that holds a relative file, a folder with an index
 * file, a node_modules package with a main entry, and a path that matches nothing. The resolver is
 * built for the launched project with a simple resolve context rooted at the folder and with the
 * implicit extensions, so ./util finds util.js without its extension being written.
 */
package com.intellij.lang.javascript.frameworks.modules.resolver

import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil
import com.intellij.lang.javascript.config.JSImportSimpleResolveContextImpl
import com.intellij.openapi.vfs.LocalFileSystem
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText

class JSFileImportsResolverImplTest {
  private fun write(folder: Path, path: String, text: String = "") {
    // Parent folders are created first; empty files are enough, since only their paths are
    // resolved.
    folder.resolve(path).also { it.parent.createDirectories() }.writeText(text)
  }

  @Test
  fun `an import specifier resolves to its file, an index file or a package's main`(@TempDir folder: Path) {
    write(folder, "src/app.js", "import a from './util'")
    write(folder, "src/util.js")
    write(folder, "src/lib/index.js")
    write(folder, "node_modules/pkg/package.json", """{"name": "pkg", "main": "dist/main.js"}""")
    write(folder, "node_modules/pkg/dist/main.js")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val root = LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.toString())!!
    val app = root.findFileByRelativePath("src/app.js")!!
    val resolver = JSFileImportsResolverImpl(project, JSImportSimpleResolveContextImpl(root), JSFileReferencesUtil.IMPLICIT_EXTENSIONS)

    assertEquals(root.findFileByRelativePath("src/util.js"), resolver.resolveFileModule("./util", app))
    // ./lib names a folder, so its index.js is taken.
    assertEquals(root.findFileByRelativePath("src/lib/index.js"), resolver.resolveFileModule("./lib", app))
    // The bare name pkg is found in node_modules, and main leads to dist/main.js.
    assertEquals(root.findFileByRelativePath("node_modules/pkg/dist/main.js"), resolver.resolveFileModule("pkg", app))
    // A specifier that matches nothing resolves to null.
    assertNull(resolver.resolveFileModule("./missing", app))
  }
}
