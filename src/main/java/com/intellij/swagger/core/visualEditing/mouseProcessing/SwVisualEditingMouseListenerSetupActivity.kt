/*
 * At project startup, subscribes to settings changes first, then attaches the editor mouse
 * listeners only when visual editing is currently enabled.
 */
package com.intellij.swagger.core.visualEditing.mouseProcessing

import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.swagger.core.settings.SwaggerSettings

class SwVisualEditingMouseListenerSetupActivity : ProjectActivity {
  override suspend fun execute(project: Project) {
    project.addSwaggerSettingsListener()
    val settings = SwaggerSettings.getInstance(project).state
    if (!settings.visualEditingEnabled) return

    project.addMouseListeners()
  }
}
