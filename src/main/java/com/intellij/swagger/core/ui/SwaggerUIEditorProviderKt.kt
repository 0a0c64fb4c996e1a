/*
 * Holds the XML element name for the saved text state and the user-data flag marking editors this
 * provider created.
 */
@file:JvmName("SwaggerUIEditorProviderKt")

package com.intellij.swagger.core.ui

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key

internal const val GENERAL_EDITOR = "general_editor"

internal val SWAGGER_EDITOR_KEY = Key.create<Boolean>("SwaggerSplitEditor")

fun isSwaggerEditor(editor: Editor): Boolean {
  // Editors without the flag count as false.
  return editor.getUserData(SWAGGER_EDITOR_KEY) ?: false
}
