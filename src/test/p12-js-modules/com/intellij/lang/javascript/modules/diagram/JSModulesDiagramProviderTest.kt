/*
 * Writes a small JavaScript tree in the temporary folder: a local library, a package under
 * node_modules, and imports that resolve to no file. It then opens the folder and builds the
 * registered module-dependency diagram, seeded with app.js. The seed comes from the provider's
 * element manager, which reads a PSI file out of a data context inside a read action. The builder
 * factory expands that seed into nodes and edges. Nodes are keyed by item name, and edges are
 * compared as "source -> target tooltip" strings in a set, so their order does not matter. Finally
 * the colour manager is asked for node backgrounds, header colours and an edge colour.
 */
package com.intellij.lang.javascript.modules.diagram

import com.intellij.diagram.DiagramBuilderFactory
import com.intellij.diagram.DiagramNode
import com.intellij.diagram.DiagramProvider
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.ui.Gray
import com.intellij.ui.JBColor
import com.intellij.ui.LightColors
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/**
 * The registered provider's diagram of a file shows the modules it imports and theirs in turn (a library's imports are not
 * followed, a module that resolves to no file is a node of its name), one edge for each imported module; modules in scope get the
 * yellow background, others a gray one, and modules of one folder share their header colour.
 */
class JSModulesDiagramProviderTest {
  /**
   * The cast throws for any node whose identifying element is not a JSStructuralDiagramItem.
   */
  private fun name(node: DiagramNode<*>) = (node.identifyingElement as JSStructuralDiagramItem).name

  @Test
  fun `a file's diagram shows the modules its imports reach, with one edge for each imported module`(@TempDir root: Path) {
    fun write(path: String, text: String) = Files.createDirectories(root.resolve(path).parent).let { Files.writeString(root.resolve(path), text) }
    // app.js imports lib/b.js twice under different names, which must still give one edge, and its
    // re-export from lib/c.js counts as an import.
    write("app.js", "import {b} from './lib/b.js';\nimport {b as b2} from './lib/b.js';\nimport x from 'missing-pkg';\n" +
                    "import z from 'https://cdn.example/z.js';\nexport {c} from './lib/c.js';\n")
    // lodash's index.js imports q.js, which must not become a node because a library's imports are
    // not followed.
    write("lib/b.js", "import {c} from './c.js';\nimport _ from 'lodash';\n")
    write("lib/c.js", "export const c = 1;\n")
    write("node_modules/lodash/package.json", "{\"name\": \"lodash\", \"main\": \"index.js\"}")
    write("node_modules/lodash/index.js", "import q from './q.js';\n")
    write("node_modules/lodash/q.js", "")
    val project = Launcher.run(arrayOf(root.toString())) {}.project!!
    val provider = DiagramProvider.findByID<JSStructuralDiagramItem>(JSModulesDiagramProvider.ID)!!
    assertEquals("JavaScript Module Dependencies", provider.presentableName)

    val app = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(root.resolve("app.js"))!!
    val seed = ReadAction.compute<JSStructuralDiagramItem?, RuntimeException> {
      val file = PsiManager.getInstance(project).findFile(app)
      // The data context answers only the PSI_FILE key, matched by name, and returns null for
      // every other key.
      provider.elementManager.findInDataContext(DataContext { if (it == CommonDataKeys.PSI_FILE.name) file else null })
    }!!
    val builder = DiagramBuilderFactory.getInstance().create(project, provider, seed, null)
    // associateBy keeps only the last node for each name; the next assertion checks that all six
    // names are distinct.
    val nodes = builder.dataModel.nodes.associateBy { name(it) }
    assertEquals(setOf("app.js", "lib/b.js", "lib/c.js", "missing-pkg", "https://cdn.example/z.js", "lodash/index.js"), nodes.keys)
    // The tooltip is the import path as written, for example "lodash" on the edge to
    // lodash/index.js.
    assertEquals(setOf("app.js -> lib/b.js ./lib/b.js", "app.js -> missing-pkg missing-pkg", "app.js -> lib/c.js ./lib/c.js",
                       "app.js -> https://cdn.example/z.js https://cdn.example/z.js", "lib/b.js -> lib/c.js ./c.js",
                       "lib/b.js -> lodash/index.js lodash"),
                 builder.dataModel.edges.map {
                   "${name(it.source)} -> ${name(it.target)} ${(it as JSStructuralUiEdge).tooltip}"
                 }.toSet())

    val colors = JSDiagramColorManager.INSTANCE
    fun background(name: String) = colors.getNodeBackground(builder, nodes[name]!!, nodes[name]!!.identifyingElement, false)
    fun header(name: String) = colors.getNodeHeaderBackground(builder, nodes[name]!!, nodes[name]!!.identifyingElement)
    // lodash/index.js gets yellow like app.js, while missing-pkg, which has no file, gets
    // Gray._250.
    assertEquals(listOf(LightColors.YELLOW, LightColors.YELLOW, Gray._250),
                 listOf(background("app.js"), background("lodash/index.js"), background("missing-pkg")))
    // lib/b.js and lib/c.js share the lib folder and so one header colour; lodash/index.js lies in
    // another folder.
    assertEquals(header("lib/b.js"), header("lib/c.js"))
    assertNotEquals(header("lib/b.js"), header("lodash/index.js"))
    // Only the first edge's colour is checked.
    assertEquals(JBColor.gray, colors.getEdgeColor(builder, builder.dataModel.edges.first()))
  }
}
