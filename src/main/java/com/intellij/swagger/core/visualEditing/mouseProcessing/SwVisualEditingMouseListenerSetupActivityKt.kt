/*
 * Keeps the editor mouse listeners in step with the visual-editing setting and re-runs
 * highlighting when that setting changes. The settings subscription and both listener
 * registrations use the actions service as their parent disposable, so all of them are detached
 * when that service is disposed. On each settings change the shared listener objects are removed
 * first and then re-added only if enabled, so a repeated enable does not stack registrations.
 */
@file:JvmName("SwVisualEditingMouseListenerSetupActivityKt")

package com.intellij.swagger.core.visualEditing.mouseProcessing

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiManager
import com.intellij.swagger.core.detectSpecificationType
import com.intellij.swagger.core.SwSpecificationType
import com.intellij.swagger.core.settings.SwSettingsChangedListener
import com.intellij.swagger.core.settings.SwaggerSettings
import com.intellij.swagger.core.visualEditing.SwVisualEditingActionsService

internal fun Project.addSwaggerSettingsListener() {
  val swActionsService = SwVisualEditingActionsService.getInstance(this)
  messageBus.connect(swActionsService)
    .subscribe(SwSettingsChangedListener.TOPIC, object : SwSettingsChangedListener {
      override fun settingsChanged(settings: SwaggerSettings) {
        if (settings.state.visualEditingEnabled) {
          removeMouseListeners()
          this@addSwaggerSettingsListener.addMouseListeners()
        } else {
          removeMouseListeners()
        }
        // Open Swagger-like files are reanalyzed so their highlighting reflects the new setting.
        restartHighlightingForSwaggerFiles(this@addSwaggerSettingsListener)
      }
    })
}

internal fun Project.addMouseListeners() {
  val swActionsService = SwVisualEditingActionsService.getInstance(this)

  val eventMulticaster = EditorFactory.getInstance().eventMulticaster
  eventMulticaster.addEditorMouseListener(SwEditorMouseReleaseListener, swActionsService)
  eventMulticaster.addEditorMouseMotionListener(SwEditorMouseListener, swActionsService)
}

/**
 * Removes the same listener objects that addMouseListeners registers.
 */
private fun removeMouseListeners() {
  val eventMulticaster = EditorFactory.getInstance().eventMulticaster
  eventMulticaster.removeEditorMouseListener(SwEditorMouseReleaseListener)
  eventMulticaster.removeEditorMouseMotionListener(SwEditorMouseListener)
}

/**
 * Only open files that resolve to PSI and are detected as a Swagger-like REST API specification
 * are restarted.
 */
private fun restartHighlightingForSwaggerFiles(project: Project) {
  val codeAnalyzer = DaemonCodeAnalyzer.getInstance(project)
  val psiManager = PsiManager.getInstance(project)
  FileEditorManager.getInstance(project)
    .openFiles
    .mapNotNull { psiManager.findFile(it) }
    .filter { it.detectSpecificationType() is SwSpecificationType.SwaggerLikeRestAPI }
    .forEach { codeAnalyzer.restart(it) }
}
