/*
 * Persists, for the whole application, a map from each installed conflicting plugin's ID to
 * whether it was enabled, so the last known state survives restarts. The component is its own
 * state object: getState returns itself, and loadState copies a loaded instance's bean properties
 * into it.
 */
package com.intellij.ml.llm.completion.thirdparty

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.util.xmlb.XmlSerializerUtil
import com.intellij.util.xmlb.annotations.Property
import com.intellij.util.xmlb.annotations.XMap

/**
* Stores IDs of third-party plugins which may conflict with AI Assistant
*/
@Service(Service.Level.APP)
@State(name = "LLM Completion Third Parties",
      storages = [Storage("ml.llm.completion.xml")])
internal class LLMCompletionThirdPartiesStateComponent : PersistentStateComponent<LLMCompletionThirdPartiesStateComponent> {
    @Property
    @XMap(keyAttributeName = "id", valueAttributeName = "is-enabled")
    val thirdParties: MutableMap<String, Boolean> = mutableMapOf()

    override fun getState(): LLMCompletionThirdPartiesStateComponent = this

    override fun loadState(state: LLMCompletionThirdPartiesStateComponent) {
        XmlSerializerUtil.copyBean(state, this)
    }

    /**
     * Clears first so that uninstalled plugins drop out; for example, an uninstalled plugin's
     * entry disappears instead of staying true. Callers needing the old values must read them
     * before calling this.
     */
    fun refresh() {
        val newThirdParties = ThirdPartyConflict.allDescriptors()
        thirdParties.clear()
        thirdParties.putAll(newThirdParties.map { it.pluginId.idString to it.isEnabled })
    }

    companion object {
        fun getInstance(): LLMCompletionThirdPartiesStateComponent {
            return service<LLMCompletionThirdPartiesStateComponent>()
        }
    }
}
