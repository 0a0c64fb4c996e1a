/*
 * Helpers that take the focused file editor from an action event's data context. They give null or
 * false unless that editor is a SwaggerEditorWithPreview.
 */
@file:JvmName("SwEditorActionsUtilsKt")

package com.intellij.swagger.core.ui.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.fileEditor.TextEditorWithPreview
import com.intellij.swagger.core.ui.SwPreviewType
import com.intellij.swagger.core.ui.SwaggerEditorWithPreview

fun getSwaggerSplitEditor(e: AnActionEvent): SwaggerEditorWithPreview? =
  e.getData(PlatformDataKeys.FILE_EDITOR) as? SwaggerEditorWithPreview

fun isSwaggerSplitEditorWithVisiblePreview(e: AnActionEvent): Boolean {
  val swaggerSplitEditor = getSwaggerSplitEditor(e) ?: return false

  // Counts as visible in every layout except editor-only, that is preview-only or side by side.
  return swaggerSplitEditor.layout != TextEditorWithPreview.Layout.SHOW_EDITOR
}

fun getSelectedPreviewType(e: AnActionEvent): SwPreviewType? {
  val uiFileEditor = getSwaggerSplitEditor(e)
  return uiFileEditor?.getSelectedPreviewType()
}
