// Stand-in for the host platform's NewProjectWizardCollector: the wizard's usage statistics (the stand-in collects none).
package com.intellij.ide.projectWizard

import com.intellij.ide.wizard.NewProjectWizardStep

object NewProjectWizardCollector {
  object Base {
    fun logAddSampleCodeChanged(step: NewProjectWizardStep, isSelected: Boolean) {}
  }
}
