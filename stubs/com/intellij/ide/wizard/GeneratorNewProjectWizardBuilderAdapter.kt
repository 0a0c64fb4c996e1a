// Stand-in for the host platform's GeneratorNewProjectWizardBuilderAdapter: a module builder (extension point moduleBuilder) standing for a generator wizard entry.
package com.intellij.ide.wizard

import com.intellij.ide.util.projectWizard.ModuleBuilder

open class GeneratorNewProjectWizardBuilderAdapter(val wizard: GeneratorNewProjectWizard) : ModuleBuilder() {
  open fun getWeight(): Int = 0
}
