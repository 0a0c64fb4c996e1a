// Stand-in for the host platform's AbstractNewProjectWizardStep: a step sharing its parent's context and properties.
package com.intellij.ide.wizard

import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.openapi.observable.properties.PropertyGraph

abstract class AbstractNewProjectWizardStep(protected val parentStep: NewProjectWizardStep) : NewProjectWizardStep {
  override val context: WizardContext get() = parentStep.context

  override val propertyGraph: PropertyGraph get() = parentStep.propertyGraph
}
