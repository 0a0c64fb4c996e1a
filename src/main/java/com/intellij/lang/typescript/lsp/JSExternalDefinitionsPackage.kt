/*
 * Stands in for the bundled default package: its path is the default key, and both its display
 * text and its version come from the wrapped package.
 */
package com.intellij.lang.typescript.lsp

import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.library.typings.TypeScriptPackageName
import com.intellij.util.text.SemVer

class JSExternalDefinitionsPackage(private val defaultPackage: TypeScriptPackageName) : NodePackage(defaultPackageKey) {

  override fun getPresentablePath(): String {
    return JavaScriptBundle.message("service.configurable.default", defaultPackage.name)
  }

  override fun getVersion(): SemVer {
    // The wrapped package must carry a version; a null version throws here.
    return defaultPackage.version!!
  }

}
