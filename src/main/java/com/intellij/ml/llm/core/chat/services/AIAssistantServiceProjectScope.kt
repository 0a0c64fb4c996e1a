package com.intellij.ml.llm.core.chat.services

import com.intellij.openapi.components.Service
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the scope of the assistant's work for one project, cancelled when the project closes.
 */
@Service(Service.Level.PROJECT)
class AIAssistantServiceProjectScope(val scope: CoroutineScope)
