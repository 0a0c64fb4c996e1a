/*
 * Registers the assistant widget with the status bar: the factory reports the widget's own
 * WIDGET_ID and a localized display name, and each createWidget call builds a new widget for that
 * project.
 */
package com.intellij.ml.llm.core.chat.ui.statusbar

import com.intellij.ml.llm.LLMBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.StatusBarWidget
import com.intellij.openapi.wm.StatusBarWidgetFactory

internal class AIAssistantStatusBarWidgetFactory : StatusBarWidgetFactory {
  override fun getId(): String = AIAssistantStatusBarWidget.WIDGET_ID

  override fun getDisplayName(): String = LLMBundle.message("statusbar.widget.name")

  override fun createWidget(project: Project): StatusBarWidget = AIAssistantStatusBarWidget(project)
}
