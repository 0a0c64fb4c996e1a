/*
 * Turns inline completion off when a conflicting plugin becomes enabled and back on when none
 * remain, reacting to install, uninstall and enable-state events. Each event schedules
 * validateThirdParties through invokeLater. That method compares the persisted snapshot with the
 * currently enabled conflicts, then refreshes both the stored snapshot and the in-memory tracker.
 * The companion is the subscriber factory, so the first subscribe runs one validation before
 * listening.
 */
package com.intellij.ml.llm.completion.thirdparty

import com.intellij.ide.plugins.IdeaPluginDescriptor
import com.intellij.ide.plugins.PluginEnableStateChangedListener
import com.intellij.ide.plugins.PluginStateListener
import com.intellij.ml.llm.core.settings.LLMSettingsManager
import com.intellij.util.application

@Suppress("UnstableApiUsage")
internal class LLMCompletionThirdPartiesTrackingListener : PluginStateListener, PluginEnableStateChangedListener {
    companion object : PluginsActivitySubscriberFactory<LLMCompletionThirdPartiesTrackingListener>() {
        override fun createSubscriber(): LLMCompletionThirdPartiesTrackingListener {
            validateThirdParties()
            return LLMCompletionThirdPartiesTrackingListener()
        }

        private fun validateThirdParties() {
            val lastThirdParties = LLMCompletionThirdPartiesStateComponent.getInstance().thirdParties
            val currentThirdParties = ThirdPartyConflict.enabledDescriptors()
            // This must be computed before the refresh calls below, because refresh clears and
            // refills this same map object.
            val lastThirdPartiesEnabled = lastThirdParties.values.any { it }
            val currentThirdPartiesEnabled = currentThirdParties.isNotEmpty()

            LLMCompletionThirdPartiesStateComponent.getInstance().refresh()
            LLMCompletionThirdPartyConflictSupport.getInstance().refresh()

            // Only transitions change the setting. For example, if a conflict was enabled before
            // and still is, the user's current choice is left untouched.
            if (lastThirdPartiesEnabled && !currentThirdPartiesEnabled) {
                fireConflictResolved()
            }
            if (!lastThirdPartiesEnabled && currentThirdPartiesEnabled) {
                fireConflictCreated()
            }
        }

        private fun fireConflictCreated() {
            LLMSettingsManager.getInstance().isInlineCompletionEnabled = false
        }

        private fun fireConflictResolved() {
            LLMSettingsManager.getInstance().isInlineCompletionEnabled = true
        }
    }

    /**
     * Every event triggers a full recheck instead of inspecting which plugins changed.
     */
    override fun stateChanged(pluginDescriptors: Collection<IdeaPluginDescriptor>, enable: Boolean) {
        application.invokeLater { validateThirdParties() }
    }

    override fun install(descriptor: IdeaPluginDescriptor) {
        application.invokeLater { validateThirdParties() }
    }

    override fun uninstall(descriptor: IdeaPluginDescriptor) {
        application.invokeLater { validateThirdParties() }
    }
}
