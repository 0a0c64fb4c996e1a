/*
 * Caches the enabled conflicting plugins in an application service, so conflictExists answers
 * without querying the plugin manager.
 */
package com.intellij.ml.llm.completion.thirdparty

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.PluginDescriptor

/**
 * Tracks enabled third-party plugins which may conflict with AI Assistant
 */
@Service(Service.Level.APP)
class LLMCompletionThirdPartyConflictSupport {
    /**
     * Starts empty, so conflictExists returns false until refresh is first called.
     */
    private var thirdParties: List<PluginDescriptor> = emptyList()

    fun refresh() {
        thirdParties = ThirdPartyConflict.enabledDescriptors()
    }

    fun conflictExists(): Boolean {
        return thirdParties.isNotEmpty()
    }

    companion object {
        fun getInstance(): LLMCompletionThirdPartyConflictSupport {
            return service<LLMCompletionThirdPartyConflictSupport>()
        }
    }
}
