/*
 * Combines the HTML5 Boilerplate and Bootstrap generators into one wizard entry under the HTML
 * file type's label.
 */
package com.intellij.lang.javascript.boilerplate

import com.intellij.ide.util.projectWizard.MultiWebTemplateNewProjectWizard
import com.intellij.ide.util.projectWizard.WebProjectTemplate
import com.intellij.xml.psi.XmlPsiBundle
import javax.swing.Icon

class Html5AndTwitterBootstrapProjectWizard : MultiWebTemplateNewProjectWizard(listOf(
  Html5BoilerplateProjectGenerator(), TwitterBootstrapProjectGenerator())) {

  override val id: String = "AllHTML5"

  /**
   * Because of the list order, the icon comes from the HTML5 Boilerplate generator.
   */
  override val icon: Icon = (templates.first() as WebProjectTemplate<*>).icon

  /**
   * The label comes from a message bundle rather than from a template name.
   */
  override val name: String
    get() = XmlPsiBundle.message("filetype.html.description")

}
