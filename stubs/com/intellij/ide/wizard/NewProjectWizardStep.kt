// Stand-in for the host platform's NewProjectWizardStep: one step of the new-project wizard, with its form and its work on the new project.
package com.intellij.ide.wizard

import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.Panel

interface NewProjectWizardStep {
  val context: WizardContext

  val propertyGraph: PropertyGraph

  fun setupUI(builder: Panel) {}

  fun setupProject(project: Project) {}
}
