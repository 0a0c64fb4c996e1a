// Stand-in for the host platform's NewProjectWizardLanguageStep: the wizard's step holding the new project's name and parent folder.
package com.intellij.ide.wizard

import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.openapi.observable.properties.PropertyGraph

open class NewProjectWizardLanguageStep(override val context: WizardContext, var name: String, var path: String) : NewProjectWizardStep {
  override val propertyGraph: PropertyGraph = PropertyGraph()
}
