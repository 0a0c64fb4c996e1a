/*
 * Package descriptor that lists one fixed reference to the bundled default package ahead of the
 * references the base descriptor finds. Text equal to the default key parses back to that same
 * reference object. As a result, a saved default choice round-trips through the text helpers.
 */
package com.intellij.lang.typescript.lsp

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.javascript.nodejs.util.NodePackageDescriptor
import com.intellij.javascript.nodejs.util.NodePackageRef
import com.intellij.lang.javascript.library.typings.TypeScriptPackageName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class JSExternalDefinitionsNodeDescriptor(defaultPackage: TypeScriptPackageName) : NodePackageDescriptor(defaultPackage.name) {
  /**
   * Built once per descriptor, so listing and parsing return the same instance.
   */
  private val externalPackageRef = NodePackageRef.create(JSExternalDefinitionsPackage(defaultPackage))

  override fun listPackageRefs(
    project: Project,
    interpreter: NodeJsInterpreter?,
    contextFileOrDirectory: VirtualFile?
  ): List<NodePackageRef> {
    return listOf(externalPackageRef) + super.listPackageRefs(project, interpreter, contextFileOrDirectory)
  }

  override fun createPackageRef(text: String): NodePackageRef {
    return if (text == defaultPackageKey) externalPackageRef else super.createPackageRef(text)
  }
}
