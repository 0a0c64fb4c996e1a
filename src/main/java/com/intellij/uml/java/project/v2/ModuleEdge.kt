package com.intellij.uml.java.project.v2

/**
 * An edge of the module chart; every dependency gets an edge of its own, so edges are equal only to themselves.
 */
class ModuleEdge(val connectionType: ModuleConnectionType) {
  override fun toString(): String = connectionType.name
}
