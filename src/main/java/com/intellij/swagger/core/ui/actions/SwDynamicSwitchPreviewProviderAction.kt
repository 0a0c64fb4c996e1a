/*
 * A toolbar action that flips the preview in the focused SwaggerEditorWithPreview between Swagger
 * UI and Redoc. update hides it for AsyncAPI previews and for other editors. It shows it only when
 * the preview is visible and the registry flag is on, labelled with the type it would switch to.
 * actionPerformed works out that opposite type, saves it as the project default, then applies it
 * to the current editor.
 */
package com.intellij.swagger.core.ui.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.swagger.core.SwaggerBundle
import com.intellij.swagger.core.settings.SwaggerSettings
import com.intellij.swagger.core.ui.SwPreviewType

/**
 * Toggles the preview between Swagger UI and Redoc.
 */
class SwDynamicSwitchPreviewProviderAction : AnAction() {

  override fun getActionUpdateThread(): ActionUpdateThread {
    // update runs on a background thread and only reads the data context, the registry and the
    // selected type.
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    val presentation = e.presentation

    val previewType = getSelectedPreviewType(e)
    // A null type means the focused editor is not a SwaggerEditorWithPreview.
    if (previewType == null || previewType == SwPreviewType.ASYNCAPI) {
      presentation.isEnabledAndVisible = false
      return
    }

    presentation.isEnabledAndVisible =
      isSwaggerSplitEditorWithVisiblePreview(e) && Registry.`is`("swagger.redoc.preview.enabled.key")

    // For example, with SWAGGER_UI selected, the text and icon name REDOC, the type a click would
    // apply.
    val controversalPreviewType = getControversialPreviewType(previewType)
    presentation.text = SwaggerBundle.message("ui.switch.to.0.preview.type", controversalPreviewType.presentableName)
    presentation.icon = controversalPreviewType.icon
  }

  override fun actionPerformed(e: AnActionEvent) {
    val swaggerSplitEditor = getSwaggerSplitEditor(e) ?: return
    val newPreviewType = getControversialPreviewType(swaggerSplitEditor.getSelectedPreviewType())
    // The setting is saved before switching, so editors opened later pick up the new renderer.
    updatePluginSettings(newPreviewType, e.project)
    swaggerSplitEditor.switchPreviewType(newPreviewType)
  }

  private fun getControversialPreviewType(selectedPreviewType: SwPreviewType): SwPreviewType {
    // Any other type maps to itself, so for ASYNCAPI the switch changes nothing.
    return when (selectedPreviewType) {
      SwPreviewType.SWAGGER_UI -> SwPreviewType.REDOC
      SwPreviewType.REDOC -> SwPreviewType.SWAGGER_UI
      else -> selectedPreviewType
    }
  }

  private fun updatePluginSettings(newPreviewType: SwPreviewType, project: Project?) {
    when {
      // ASYNCAPI is never saved as the default; with no project nothing is saved, though the open
      // editor still switches.
      newPreviewType == SwPreviewType.ASYNCAPI || project == null -> return
      else -> {
        SwaggerSettings.getInstance(project).state.defaultPreviewType = newPreviewType
      }
    }
  }
}
