/*
 * Offers every React-like generator as one wizard entry, taking its icon and name from the first
 * generator in the sorted list.
 */
package com.intellij.lang.javascript.boilerplate

import com.intellij.ide.util.projectWizard.MultiWebTemplateNewProjectWizard
import com.intellij.ide.util.projectWizard.WebProjectTemplate
import com.intellij.openapi.util.text.StringUtil
import javax.swing.Icon

class AllReactProjectWizard: MultiWebTemplateNewProjectWizard(collectReactGenerators()) {

  override val id: String = "AllReact"

  /**
   * This requires at least one React generator, because first() throws on an empty list, and it is
   * read once when the wizard is built.
   */
  override val icon: Icon = (templates.first() as WebProjectTemplate<*>).icon

  /**
   * The name is recomputed on each read and capitalized word by word.
   */
  override val name: String
    get() = StringUtil.capitalizeWords((templates.first() as WebProjectTemplate<*>).name, true)

}
