// Stand-in for the host platform's MultiWebTemplateNewProjectWizard: one new-project wizard entry offering several web project templates.
package com.intellij.ide.util.projectWizard

import com.intellij.ide.wizard.GeneratorNewProjectWizard

abstract class MultiWebTemplateNewProjectWizard(val templates: List<WebProjectTemplate<*>>) : GeneratorNewProjectWizard
