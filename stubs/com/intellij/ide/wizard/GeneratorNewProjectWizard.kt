// Stand-in for the host platform's GeneratorNewProjectWizard: an entry of the new-project wizard's generator list (extension point newProjectWizard.generator).
package com.intellij.ide.wizard

import javax.swing.Icon

interface GeneratorNewProjectWizard {
  val id: String

  val name: String

  val icon: Icon
}
