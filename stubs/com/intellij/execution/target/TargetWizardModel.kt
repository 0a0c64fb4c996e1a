// Stand-in for the host platform's TargetWizardModel: what the new-target wizard's steps edit, committed when it finishes.
package com.intellij.execution.target

import com.intellij.openapi.project.Project

abstract class TargetWizardModel {
  abstract val project: Project

  abstract val subject: TargetEnvironmentConfiguration

  /** The language runtime the wizard reads from the target once it is set up; none by default. */
  open val languageConfigForIntrospection: LanguageRuntimeConfiguration?
    get() = null

  open fun doCommit() {}
}
