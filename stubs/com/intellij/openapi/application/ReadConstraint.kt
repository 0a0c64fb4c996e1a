// Stand-in for the host platform's ReadConstraint: conditions for a read action, always met here.
package com.intellij.openapi.application

import com.intellij.openapi.project.Project

interface ReadConstraint {
  fun isSatisfied(): Boolean = true

  companion object {
    fun withDocumentsCommitted(project: Project): ReadConstraint = object : ReadConstraint {}

    fun inSmartMode(project: Project): ReadConstraint = object : ReadConstraint {}
  }
}
