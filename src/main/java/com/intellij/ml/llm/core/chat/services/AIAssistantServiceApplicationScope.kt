package com.intellij.ml.llm.core.chat.services

import com.intellij.openapi.components.Service
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the application-wide scope of the assistant, cancelled when the application shuts down.
 */
@Service(Service.Level.APP)
class AIAssistantServiceApplicationScope(val scope: CoroutineScope)
