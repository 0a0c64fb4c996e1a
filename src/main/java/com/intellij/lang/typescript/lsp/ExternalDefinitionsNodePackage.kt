/*
 * Converts between stored reference text and package references, using the default key for a
 * missing reference and for the bundled default package.
 */
package com.intellij.lang.typescript.lsp

import com.intellij.javascript.nodejs.util.NodePackageRef
import com.intellij.lang.javascript.library.typings.TypeScriptPackageName

const val defaultPackageKey = "Default"

fun createPackageRef(ref: String?, defaultPackage: TypeScriptPackageName): NodePackageRef {
  return JSExternalDefinitionsNodeDescriptor(defaultPackage).createPackageRef(ref ?: defaultPackageKey)
}

fun extractRefText(packageRef: NodePackageRef): String {
  // Yields the default key when the reference has no constant package or that package has no path.
  return packageRef.constantPackage?.systemDependentPath ?: defaultPackageKey
}
