/*
 * Tests the modules diagram against a host project. Each test creates modules and links them with
 * compile-scope ModuleOrderEntry dependencies. It then finds the modules provider by its ID and
 * takes a seed element from a data context that answers only the module-context key. A diagram
 * builder is created from that seed. The tests check which modules and libraries become nodes and
 * edges, and that a cycle action highlights the cycle in selection mode. They also check that an
 * unloaded module is left out, that repeated updates keep one edge per dependency, and that
 * deleted nodes stay deleted. Asynchronous effects are awaited by polling every 20 ms for up to
 * ten seconds.
 */
package com.intellij.uml.java.project

import com.intellij.diagram.DiagramBuilderFactory
import com.intellij.diagram.DiagramDataKeys
import com.intellij.diagram.DiagramNode
import com.intellij.diagram.DiagramProvider
import com.intellij.diagram.components.DiagramNodeContainer
import com.intellij.diagram.util.DiagramAlgorithmsService
import com.intellij.diagram.util.DiagramSelectionService
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.roots.DependencyScope
import com.intellij.openapi.roots.LibraryOrderEntry
import com.intellij.openapi.roots.ModuleOrderEntry
import com.intellij.openapi.roots.libraries.Library
import com.intellij.uml.java.project.actions.ShowModuleCyclesAction
import com.intellij.uml.presentation.DiagramSelectionModePresentationModelImpl
import com.intellij.util.ui.UIUtil
import host.HostProject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.image.BufferedImage
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities

class ModulesDiagramTest {
  @TempDir
  lateinit var dir: Path

  /**
   * Adds a compile-scope order entry from the receiver module to the given module, returning the
   * result of the list add.
   */
  private fun Module.dependsOn(module: Module) = dependencies.add(ModuleOrderEntry(this, module, DependencyScope.COMPILE, false))

  /**
   * Maps nodes to module names as a set, so order and duplicates are ignored. A node whose
   * identifying element is not a ModuleItem throws ClassCastException.
   */
  private fun names(nodes: Collection<DiagramNode<*>>) = nodes.map { (it.identifyingElement as ModuleItem).name }.toSet()

  @Test
  fun `a module's diagram shows the modules and libraries it depends on, with one edge per dependency`() {
    val project = HostProject(dir)
    val manager = ModuleManager.getInstance(project)
    val app = manager.newModule("app")
    val core = manager.newModule("core")
    // This module has no dependency link to or from app, so it must not appear in app's diagram.
    manager.newModule("unrelated")
    app.dependsOn(core)
    // Guava is a library of core, so app reaches it only through core.
    core.dependencies.add(LibraryOrderEntry(core, Library("guava", listOf("/libs/guava.jar")), DependencyScope.COMPILE, false))

    val provider = DiagramProvider.findByID<ModuleItem>(ModulesUmlProvider.ID)!!
    // The context returns app for MODULE_CONTEXT and null for every other key, so the seed is
    // app's module item.
    val seed = provider.elementManager.findInDataContext(DataContext { if (it == LangDataKeys.MODULE_CONTEXT.name) app else null })!!
    val builder = DiagramBuilderFactory.getInstance().create(project, provider, seed, null)
    // Core is a direct dependency of app and guava comes through core; "unrelated" is absent.
    assertEquals(setOf("app", "core", "guava"), names(builder.dataModel.nodes))
    assertEquals(setOf("app" to "core", "core" to "guava"),
                 builder.dataModel.edges.map { (it.source.identifyingElement as ModuleItem).name to (it.target.identifyingElement as ModuleItem).name }.toSet())

    // Core now also depends on app, which closes the cycle app→core→app. The update makes the
    // model hold the new edge before the cycle action runs.
    core.dependsOn(app)
    builder.update()
    val appNode = builder.dataModel.nodes.first { (it.identifyingElement as ModuleItem).name == "app" }
    DiagramSelectionService.getInstance().setSelected(builder, appNode, true)
    @Suppress("UNCHECKED_CAST")
    ShowModuleCyclesAction().invoke(appNode as DiagramNode<ModuleItem>, builder)
    val presentation = builder.presentationModel as DiagramSelectionModePresentationModelImpl
    val deadline = System.currentTimeMillis() + 10_000
    // Waits up to ten seconds for selection mode. If the deadline passes, the assertion below
    // reports the failure.
    while (!presentation.isInSelectionMode && System.currentTimeMillis() < deadline) Thread.sleep(20)
    // Only the two modules on the cycle are highlighted; guava is outside it.
    assertEquals(setOf("app", "core"), names(presentation.highlightedNodes))
  }

  @Test
  fun `a dependency on an unloaded module is left out of the diagram and of the offered dependencies`() {
    val project = HostProject(dir)
    val app = ModuleManager.getInstance(project).newModule("app")
    // The entry names a module, "unloaded", that the manager never created.
    app.dependencies.add(ModuleOrderEntry(app, "unloaded", DependencyScope.COMPILE, false))
    val provider = DiagramProvider.findByID<ModuleItem>(ModulesUmlProvider.ID)!!
    val seed = provider.elementManager.findInDataContext(DataContext { if (it == LangDataKeys.MODULE_CONTEXT.name) app else null })!!
    val builder = DiagramBuilderFactory.getInstance().create(project, provider, seed, null)
    assertEquals(setOf("app"), names(builder.dataModel.nodes))
    // single() requires exactly one elements provider. It offers nothing for app, because app's
    // only dependency is the unloaded module.
    assertEquals(0, provider.extras.elementsProviders.single().getElements(seed, project).size)
  }

  @Test
  fun `refreshes keep one graph edge per dependency, and a node of the diagram paints`() {
    val project = HostProject(dir)
    // Six modules joined by eight dependencies, all reachable from web, so every module is on the
    // diagram.
    val modules = listOf("web", "app", "cli", "core", "api", "util").associateWith { ModuleManager.getInstance(project).newModule(it) }
    for ((from, to) in listOf("web" to "app", "web" to "cli", "app" to "core", "app" to "api", "api" to "core", "core" to "util", "cli" to "core",
                              "cli" to "util")) {
      modules.getValue(from).dependsOn(modules.getValue(to))
    }
    val provider = DiagramProvider.findByID<ModuleItem>(ModulesUmlProvider.ID)!!
    val seed = provider.elementManager.findInDataContext(DataContext { if (it == LangDataKeys.MODULE_CONTEXT.name) modules["web"] else null })!!
    val builder = DiagramBuilderFactory.getInstance().create(project, provider, seed, null)
    // Two more updates after creation must still leave exactly 8 graph edges, one per dependency,
    // with no duplicates from refreshing.
    builder.update()
    builder.update()
    assertEquals(8, builder.graph.edgeCount())
    // A simple graph has no parallel edges and no self loops.
    assertTrue(DiagramAlgorithmsService.getInstance().computeCommonGraphCharacteristicsAsync(builder).get(20, TimeUnit.SECONDS).isSimple)

    // Runs on the event thread. The node's renderer component is searched for its
    // DiagramNodeContainer, which is sized to 200×100 and painted into an offscreen ARGB image.
    // The test passes if painting throws nothing.
    SwingUtilities.invokeAndWait {
      val node = builder.getNode(builder.dataModel.nodes.first())!!
      val component = builder.presentationModel.renderer.getNodeCellRendererComponent(builder.view, builder.graph.getRealizer(node), null, false)
      val container = UIUtil.findComponentOfType(component as javax.swing.JComponent, DiagramNodeContainer::class.java)!!
      container.setSize(200, 100)
      val image = BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB)
      val graphics = image.createGraphics()
      container.paint(graphics)
      graphics.dispose()
    }
  }

  @Test
  fun `nodes deleted from a module diagram stay deleted when the model refreshes`() {
    val project = HostProject(dir)
    val modules = listOf("web", "app", "util", "db").associateWith { ModuleManager.getInstance(project).newModule(it) }
    for ((from, to) in listOf("web" to "app", "app" to "util", "app" to "db")) modules.getValue(from).dependsOn(modules.getValue(to))
    val provider = DiagramProvider.findByID<ModuleItem>(ModulesUmlProvider.ID)!!
    val seed = provider.elementManager.findInDataContext(DataContext { if (it == LangDataKeys.MODULE_CONTEXT.name) modules["web"] else null })!!
    val builder = DiagramBuilderFactory.getInstance().create(project, provider, seed, null)
    // Selects web, util and db, every node except app.
    for (node in builder.dataModel.nodes.filter { (it.identifyingElement as ModuleItem).name != "app" }) DiagramSelectionService.getInstance().setSelected(builder, node, true)

    // Three more than the current count, matching the three selected nodes. The wait below needs
    // the count to exceed this, so it needs at least four modifications.
    val removed = builder.dataModel.modificationCount + 3
    // The delete action is given only the project and the builder through its data context.
    ActionManager.getInstance().getAction("Diagram.DeleteSelection").actionPerformed(AnActionEvent.createFromDataContext("test", null, DataContext { id ->
      if (id == CommonDataKeys.PROJECT.name) project else if (id == DiagramDataKeys.BUILDER.name) builder else null
    }))
    // the refresh that the delete asks for counts once more
    val deadline = System.currentTimeMillis() + 10_000
    while (builder.dataModel.modificationCount <= removed && System.currentTimeMillis() < deadline) Thread.sleep(20)
    assertEquals(setOf("app"), names(builder.dataModel.nodes))
    // on the EDT, as the program updates: the graph update the refresh queues there runs before or after it, not during
    SwingUtilities.invokeAndWait {
      // The update must leave app alone in both the data model and the graph, which means exactly
      // one graph node.
      builder.update()
      assertEquals(setOf("app"), names(builder.dataModel.nodes))
      assertEquals(1, builder.graph.nodeCount())
    }
  }
}
