/*
 * Builds a UI DSL cell that lists every registered example query as a link, and hands the clicked
 * link's text to the caller's callback.
 */
@file:JvmName("AIAssistantChatExampleQueryProviderKt")

package com.intellij.ml.llm.core.chat.ui.chat

import com.intellij.ml.llm.LLMBundle
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row

import javax.swing.JEditorPane

fun Row.exampleQueriesCell(onClick: (String) -> Unit) : Cell<JEditorPane>? {
  val exampleQueryProviders = AIAssistantChatExampleQueryProvider.EP_NAME.extensionList
  // With no providers, no cell is added and the caller gets null.
  if (exampleQueryProviders.none()) {
    return null
  }

  // Each query becomes a bulleted anchor on its own line, so two providers produce two br-prefixed
  // links.
  val exampleQueriesList = exampleQueryProviders.joinToString(separator = "") {
    "<br>\u2022 <a>${it.exampleQueryText}</a>"
  }

  @Suppress("HardCodedStringLiteral") // Those strings are templates with inserted strings
  return text(LLMBundle.message("label.chat.examples.text", exampleQueriesList)) {
    // The clicked link's text is the example query itself
    onClick(it.sourceElement.let { linkElement ->
      linkElement.document.getText(linkElement.startOffset, linkElement.endOffset - linkElement.startOffset)
    })
  }
}
