/*
 * Holds a file-private logger keyed to the chat panel controller's companion class.
 */
package com.intellij.ml.llm.intentions.conversion

import com.intellij.ml.llm.core.chat.ui.chat.AIAssistantChatPanelController
import com.intellij.openapi.diagnostic.Logger

private val logger: Logger = Logger.getInstance(AIAssistantChatPanelController.Companion::class.java)
