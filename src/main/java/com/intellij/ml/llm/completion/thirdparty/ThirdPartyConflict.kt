/*
 * Holds a fixed list of plugin IDs that may conflict and resolves them to descriptors of plugins
 * the plugin manager knows. allDescriptors keeps only IDs that yield a descriptor, and
 * enabledDescriptors narrows that list to enabled ones. Both query the plugin manager on every
 * call.
 */
package com.intellij.ml.llm.completion.thirdparty

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.extensions.PluginDescriptor
import com.intellij.openapi.extensions.PluginId
import kotlin.jvm.JvmInline

@JvmInline
@Suppress("EXP_ITEM_INHERITANCE")
value class ThirdPartyConflict private constructor(val id: String) {
    companion object {
        /**
         * The private constructor means only these listed IDs ever become instances.
         */
        private val allPossibleConflicts = listOf(
          // Tabnine
          "com.tabnine.TabNine",
          // Tabnine Enterprise
          "com.tabnine.TabNine-Enterprise",
          // Copilot
          "com.github.copilot",
          // Codeium
          "com.codeium.intellij",
          // CodeWhisperer
          "aws.toolkit",
          // Codygw
          "com.sourcegraph.jetbrains",
          // CodeGeex
          "ai.codegeex.plugin",
          // Tabby
          "com.tabbyml.intellij-tabby",
          // HFCode
          "co.huggingface.llm-intellij",
          // Aixcoder
          "com.nnthink.aixcoder"
        ).map { ThirdPartyConflict(it) }

        private fun getPluginDescriptor(id: String): PluginDescriptor? {
              // A null result means no descriptor for this ID, and allDescriptors skips it.
              return PluginManagerCore.getPlugin(PluginId.findId(id)) as PluginDescriptor?
          }

          fun allDescriptors(): List<PluginDescriptor> {
              return allPossibleConflicts.mapNotNull { getPluginDescriptor(it.id) }
          }

          fun enabledDescriptors(): List<PluginDescriptor> {
              return allDescriptors().filter { it.isEnabled }
          }
    }
}
