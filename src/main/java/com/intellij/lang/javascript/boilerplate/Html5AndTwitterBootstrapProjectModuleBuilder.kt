/*
 * Registers the combined HTML5 and Bootstrap wizard as a new-project module builder whose place is
 * set by weight 1640.
 */
package com.intellij.lang.javascript.boilerplate

import com.intellij.ide.wizard.GeneratorNewProjectWizard
import com.intellij.ide.wizard.GeneratorNewProjectWizardBuilderAdapter

class Html5AndTwitterBootstrapProjectModuleBuilder
  : GeneratorNewProjectWizardBuilderAdapter(Html5AndTwitterBootstrapProjectWizard() as GeneratorNewProjectWizard) {

  // Weight 1640 places this builder beside the React one at 1630.
  override fun getWeight(): Int {
    return 1640
  }
}
