/*
 * Processor that adds a LIB edge from the source module to each visited library straight into the
 * network, skipping the circular-dependency check module edges get; returning true keeps
 * enumeration going.
 */
package com.intellij.uml.java.project.v2

import com.intellij.openapi.module.Module
import com.intellij.openapi.roots.libraries.Library
import com.intellij.uml.java.project.ModuleItem
import com.intellij.util.graph.MutableNetwork

internal class ModuleGraphModelInferDependenciesGraphOfClosure2x2(
  private val network: MutableNetwork<ModuleItem, ModuleEdge>,
  private val source: Module,
  private val model: ModuleGraphModel,
) : (Library) -> Boolean {
  override fun invoke(library: Library): Boolean {
    network.addEdge(ModuleItem(source), ModuleItem(library, model.project), ModuleEdge(ModuleConnectionType.LIB))
    return true
  }
}
