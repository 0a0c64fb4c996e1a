/*
 * Logs a usage event for the current project, then opens the settings dialog at the Swagger
 * configurable page.
 */
package com.intellij.swagger.endpoints.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.swagger.core.EDIT_REMOTE_SPECIFICATIONS_FROM_ENDPOINTS_EVENT
import com.intellij.swagger.core.settings.ui.SwaggerConfigurable

class EditOpenapiRemoteSpecificationAction : AnAction() {

  override fun actionPerformed(e: AnActionEvent) {
    // With no project in the event, nothing is logged or shown.
    val project = e.project ?: return
    EDIT_REMOTE_SPECIFICATIONS_FROM_ENDPOINTS_EVENT.log(project)
    ShowSettingsUtil.getInstance().showSettingsDialog(project, SwaggerConfigurable::class.java)
  }
}
