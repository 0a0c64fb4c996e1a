// Stand-in for the host platform's LanguageNewProjectWizard: a language offered by the new-project wizard (extension point newProjectWizard.languageGenerator).
package com.intellij.ide.wizard

import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.openapi.extensions.ExtensionPointName

interface LanguageNewProjectWizard {
  val name: String

  val ordinal: Int

  fun isEnabled(context: WizardContext): Boolean = true

  fun createStep(parent: NewProjectWizardLanguageStep): NewProjectWizardStep

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<LanguageNewProjectWizard> = ExtensionPointName("com.intellij.newProjectWizard.languageGenerator")
  }
}
