/*
 * Reference resolver that looks up the project's current Node.js interpreter on demand. It treats
 * any reference whose text is the default key as valid without further checks. Every other
 * reference goes through the base validation.
 */
package com.intellij.lang.typescript.lsp

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager
import com.intellij.javascript.nodejs.util.DefaultNodePackageRefResolver
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.javascript.nodejs.util.NodePackageDescriptor
import com.intellij.javascript.nodejs.util.NodePackageRef
import com.intellij.openapi.project.Project

class JSExternalDefinitionsPackageResolver(project: Project, descriptor: NodePackageDescriptor) :
  DefaultNodePackageRefResolver(project, descriptor, { NodeJsInterpreterManager.getInstance(project).interpreter }) {
  override fun isValidPackage(ref: NodePackageRef, pkg: NodePackage?, interpreter: NodeJsInterpreter?): Boolean {
    // For the default reference the base check is skipped entirely, so the package and interpreter
    // arguments are ignored.
    return extractRefText(ref) == defaultPackageKey || super.isValidPackage(ref, pkg, interpreter)
  }
}
