/*
 * Suspending wrapper that calls goToPanel with null as its argument.
 */
package com.intellij.ml.llm.core.chat.ui

internal suspend fun AIAssistantContainerPanel.goToPanelAsync() {
  goToPanel(null)
}
