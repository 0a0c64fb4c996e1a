/*
 * Defines an extension point: each implementation returns TypeScript definition package names for
 * a project, and EP_NAME identifies where implementations are registered.
 */
package com.intellij.lang.javascript.library.typings

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface TypeScriptExternalDefinitionsContributor {
  fun getTypeDefinitions(project: Project): Set<TypeScriptPackageName>

  companion object {
    @JvmStatic
    val EP_NAME = ExtensionPointName.create<TypeScriptExternalDefinitionsContributor>("com.intellij.javascript.library.externalDefinitionsContributor")
  }
}
