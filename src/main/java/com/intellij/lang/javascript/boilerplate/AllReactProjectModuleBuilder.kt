/*
 * Registers the combined React wizard as a new-project module builder whose place among the
 * builders is set by weight 1630.
 */
package com.intellij.lang.javascript.boilerplate

import com.intellij.ide.wizard.GeneratorNewProjectWizard
import com.intellij.ide.wizard.GeneratorNewProjectWizardBuilderAdapter

class AllReactProjectModuleBuilder : GeneratorNewProjectWizardBuilderAdapter(
  (AllReactProjectWizard() as GeneratorNewProjectWizard)) {

  /**
   * A fixed weight of 1630 sets this builder's position relative to the others.
   */
  override fun getWeight(): Int {
    return 1630
  }
}
