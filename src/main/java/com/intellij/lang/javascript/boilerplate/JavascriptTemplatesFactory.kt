/*
 * Supplies the fixed JavaScript project templates from this factory.
 */
package com.intellij.lang.javascript.boilerplate

import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.lang.javascript.frameworks.react.ReactCreateAppProjectGenerator
import com.intellij.platform.ProjectTemplate

class JavascriptTemplatesFactory : JavaScriptNewTemplatesFactoryBase() {

  /**
   * Each call builds new instances in the order HTML5 Boilerplate, React app, then Bootstrap.
   */
  override fun createTemplates(context: WizardContext?): Array<ProjectTemplate> =
    arrayOf(Html5BoilerplateProjectGenerator(), ReactCreateAppProjectGenerator(), TwitterBootstrapProjectGenerator())

}
