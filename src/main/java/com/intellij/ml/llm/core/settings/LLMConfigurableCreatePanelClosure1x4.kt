/*
 * Adds a "Show token" link to a row. Clicking it launches a coroutine in the configurable's scope
 * that reads the proxy server token and shows it in an info dialog, or "No token" if it is null.
 */
package com.intellij.ml.llm.core.settings

import com.intellij.ml.llm.core.models.openai.CredentialsHolder
import com.intellij.openapi.ui.Messages
import com.intellij.ui.dsl.builder.Row
import kotlinx.coroutines.launch

internal class LLMConfigurableCreatePanelClosure1x4(private val configurable: LLMConfigurable) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.link("Show token") {
      configurable.scope.launch {
        val token = CredentialsHolder.getInstance().getProxyServerToken()
        Messages.showInfoMessage(token ?: "No token", "Your Token")
      }
    }
  }
}
