/*
 * Restarts the project's TypeScript services once a version control branch change has finished;
 * the notice sent before the change does nothing.
 */
package com.intellij.lang.javascript.git4idea

import com.intellij.lang.typescript.compiler.TypeScriptService
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.BranchChangeListener

class TypeScriptServiceBranchListener(private val project: Project) : BranchChangeListener {
  override fun branchWillChange(branchName: String) = Unit

  override fun branchHasChanged(branchName: String) {
    TypeScriptService.restartServices(project)
  }
}
