package com.intellij.ml.llm.core.chat.ui.chat

import com.intellij.openapi.diagnostic.Logger

/**
 * The logger is keyed to the controller's companion class.
 */
private val logger = Logger.getInstance(AIAssistantChatPanelController.Companion::class.java)
