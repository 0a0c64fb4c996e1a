package com.intellij.uml.java.project.v2

/**
 * What a module chart edge stands for.
 */
enum class ModuleConnectionType {
  MODULE,
  COLORED_MODULE,
  LIB,
  LIB_IMPLICIT,
  MODULE_IMPLICIT,
  CIRCLE_DEPENDENCY,
}
