/*
 * Processor that records each visited dependency module as an edge from the fixed source in the
 * shared map, returning true so enumeration continues.
 */
package com.intellij.uml.java.project.v2

import com.intellij.openapi.module.Module
import com.intellij.util.containers.MultiMap

internal class ModuleGraphModelInferDependenciesGraphOfClosure2x1(
  private val moduleEdges: MultiMap<Module, Module>,
  private val source: Module,
) : (Module) -> Boolean {
  override fun invoke(target: Module): Boolean {
    moduleEdges.putValue(source, target)
    return true
  }
}
