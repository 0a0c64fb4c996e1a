package com.intellij.uml.java.project

import com.intellij.diagram.DiagramBuilderFactory
import com.intellij.diagram.DiagramNode
import com.intellij.diagram.DiagramProvider
import com.intellij.diagram.util.DiagramSelectionService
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
import host.HostProject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class ModulesDiagramTest {
  @TempDir
  lateinit var dir: Path

  private fun Module.dependsOn(module: Module) = dependencies.add(ModuleOrderEntry(this, module, DependencyScope.COMPILE, false))

  private fun names(nodes: Collection<DiagramNode<*>>) = nodes.map { (it.identifyingElement as ModuleItem).name }.toSet()

  @Test
  fun `a module's diagram shows the modules and libraries it depends on, with one edge per dependency`() {
    val project = HostProject(dir)
    val manager = ModuleManager.getInstance(project)
    val app = manager.newModule("app")
    val core = manager.newModule("core")
    manager.newModule("unrelated")
    app.dependsOn(core)
    core.dependencies.add(LibraryOrderEntry(core, Library("guava", listOf("/libs/guava.jar")), DependencyScope.COMPILE, false))

    val provider = DiagramProvider.findByID<ModuleItem>(ModulesUmlProvider.ID)!!
    val seed = provider.elementManager.findInDataContext(DataContext { if (it == LangDataKeys.MODULE_CONTEXT.name) app else null })!!
    val builder = DiagramBuilderFactory.getInstance().create(project, provider, seed, null)
    assertEquals(setOf("app", "core", "guava"), names(builder.dataModel.nodes))
    assertEquals(setOf("app" to "core", "core" to "guava"),
                 builder.dataModel.edges.map { (it.source.identifyingElement as ModuleItem).name to (it.target.identifyingElement as ModuleItem).name }.toSet())

    core.dependsOn(app)
    builder.update()
    val appNode = builder.dataModel.nodes.first { (it.identifyingElement as ModuleItem).name == "app" }
    DiagramSelectionService.getInstance().setSelected(builder, appNode, true)
    @Suppress("UNCHECKED_CAST")
    ShowModuleCyclesAction().invoke(appNode as DiagramNode<ModuleItem>, builder)
    val presentation = builder.presentationModel as DiagramSelectionModePresentationModelImpl
    val deadline = System.currentTimeMillis() + 10_000
    while (!presentation.isInSelectionMode && System.currentTimeMillis() < deadline) Thread.sleep(20)
    assertEquals(setOf("app", "core"), names(presentation.highlightedNodes))
  }
}
