package com.intellij.swagger.core.settings.ui

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.util.NlsActions
import javax.swing.Icon

/**
 * "Add URL": a new empty row to type a url into.
 */
internal class SwaggerConfigurableCreateComponentRemoteSpecificationUrlsPanelGroupClosure1x1x1(
  private val configurable: SwaggerConfigurable,
  @NlsActions.ActionText text: String,
  icon: Icon,
) : AnAction(text, null, icon) {
  override fun actionPerformed(e: AnActionEvent) {
    configurable.addUrl()
  }
}
