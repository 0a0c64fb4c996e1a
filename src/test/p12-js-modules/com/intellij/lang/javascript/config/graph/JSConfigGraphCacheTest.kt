/*
 * Writes small JavaScript files into a temporary project and, through the project's
 * JSConfigGraphCache, builds the import graph of a config whose single root is main.js. The graph
 * starts from the config's include, follows the imports found by the config's import structure,
 * and answers which files belong to it and which files import a given one. The second test changes
 * the root's imports on disk and recalculates its edges, so stale incoming edges must disappear.
 * SimpleConfig supplies the config: one root file, .js resolution next to the importing file, and
 * no paths, base URL or extra roots.
 */
package com.intellij.lang.javascript.config.graph

import com.intellij.lang.javascript.config.JSConfig
import com.intellij.lang.javascript.config.JSFileImports
import com.intellij.lang.javascript.config.JSFileImportsImpl
import com.intellij.lang.javascript.config.JSFileImportsResolver
import com.intellij.lang.javascript.config.JSImportResolveContext
import com.intellij.lang.javascript.config.JSSimpleFileInclude
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.Processor
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** The import graph of a config, built from the files' imports, re-exports and requires. */
class JSConfigGraphCacheTest {
  @Test
  fun `a config's graph holds the files its root reaches through imports, re-exports and requires, and nothing else`(@TempDir dir: Path) {
    // main.js imports b and re-exports c, b requires d, and other.js imports main, but nothing
    // reaches other.js.
    Files.writeString(dir.resolve("main.js"), "import {b} from './b';\nexport * from \"./c\";\n")
    Files.writeString(dir.resolve("b.js"), "const d = require('./d');\n")
    Files.writeString(dir.resolve("c.js"), "export const c = 1;\n")
    Files.writeString(dir.resolve("d.js"), "module.exports = 1;\n")
    Files.writeString(dir.resolve("other.js"), "import './main';\n")
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    fun file(name: String) = LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString())!!
    val config = SimpleConfig(file("main.js"), project)

    val cache = JSConfigGraphCache.getService(project)
    val graph = cache.getGraph(config)
    // The cache returns the same graph object for the same config on repeated calls.
    assertSame(graph, cache.getGraph(config))
    // initialize builds the nodes: main reaches b and c, and b reaches d, which gives four files;
    // other.js stays out.
    assertEquals(setOf("main.js", "b.js", "c.js", "d.js"), graph.initialize().nodes.map { it.name }.toSet())
    // getIn lists the importers of a file, and only b.js requires d.js.
    assertEquals(listOf("b.js"), graph.getIn(file("d.js")).asSequence().map { it.name }.toList())
    assertTrue(cache.isConfigInclude(file("d.js"), config))
    // other.js imports the root but is not reached from it, so it is not part of the config.
    assertFalse(cache.isConfigInclude(file("other.js"), config))
  }

  @Test
  fun `a file the root no longer reaches is no importer of the files it imported`(@TempDir dir: Path) {
    // At first d.js has two importers, main.js and b.js, and b.js is reached only through main.js.
    Files.writeString(dir.resolve("main.js"), "import {b} from './b';\nimport {d} from './d';\n")
    Files.writeString(dir.resolve("b.js"), "import {d} from './d';\n")
    Files.writeString(dir.resolve("d.js"), "export const d = 1;\n")
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    fun file(name: String) = LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString())!!
    val graph = JSConfigGraphCache.getService(project).getGraph(SimpleConfig(file("main.js"), project)).initialize()
    // VFS saves have to run inside a write action; after the save, main.js imports only d.
    WriteAction.run<Throwable> { VfsUtil.saveText(file("main.js"), "import {d} from './d';\n") }
    // Recalculating main's edges drops its edge to b, and since b is no longer reached, b's edge
    // to d has to go too, which leaves main as d's only importer.
    graph.recalculateEdges(file("main.js"))
    assertEquals(setOf("main.js"), graph.getIn(file("d.js")).asSequence().map { it?.name }.toSet())
  }

  /** A config whose include is its one root file, resolving relative paths with the .js extension. */
  private class SimpleConfig(private val root: VirtualFile, project: com.intellij.openapi.project.Project) : JSConfig {
    /**
     * Appends .js to the module path and looks it up relative to the importing file's folder; a
     * file that does not exist resolves to null.
     */
    private val resolver = object : JSFileImportsResolver {
      override fun resolveFileModule(normalizedModulePath: String, containingFile: VirtualFile) =
        containingFile.parent.findFileByRelativePath("$normalizedModulePath.js")
      override fun getExtensionsWithDot() = arrayOf(".js")
      // The processor is never called, so no scope-wide file search finds anything, and resolution
      // works only from paths.
      override fun processAllFilesInScope(scope: GlobalSearchScope, processor: Processor<in VirtualFile>) {}
    }
    private val context = object : JSImportResolveContext {
      override fun contextDirectory() = root.parent
      override fun getRootDirs() = emptyList<VirtualFile>()
      override fun baseUrl() = null
      override fun pathsMappings() = emptyList<com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution>()
      override fun getMappingRoots() = emptyList<VirtualFile>()
      override fun preserveSymlinks() = false
      // getRootsProvider and the node module search throw, so any resolution that needs them makes
      // these tests fail.
      override fun getRootsProvider() = throw UnsupportedOperationException()
      override fun getNodeModuleSearchProcessor() = throw UnsupportedOperationException()
    }
    /**
     * The include holds only the root file, and the graph grows from it.
     */
    private val include = JSSimpleFileInclude(context, resolver, setOf(root))
    /**
     * The import structure that the graph reads is built over that include.
     */
    private val imports: JSFileImports = JSFileImportsImpl(project, include)

    override fun getRootDirs() = emptyList<com.intellij.psi.PsiFileSystemItem>()
    override fun getImportResolver() = resolver
    override fun getResolveContext() = context
    override fun getInclude() = include
    override fun getPaths() = emptyList<com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution>()
    override fun getConfigImportResolveStructure() = imports
    override fun getBaseUrl() = null
    /**
     * The config directory is the root's folder, the same as the resolve context's directory.
     */
    override fun getConfigDirectory(): VirtualFile = root.parent
    override fun isNodeResolution() = true
  }
}
