/*
 * Records usage-statistics events in the "llm.budget" group that measure how much text an AI
 * feature sends to and receives from a model, in characters and in tokenizer tokens. Each feature
 * is identified by the class of a marker object implementing AIFeature, and that class is logged
 * as the feature field. The sent event splits a chat into system text and all other message text,
 * while the received event measures a single response string. Both methods fetch the tokenizer
 * from the service on every call.
 */
package com.intellij.ml.llm.core.statistics.fus

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.chat.v5.LLMChatAssistantMessage
import ai.grazie.model.llm.chat.v5.LLMChatFunctionMessage
import ai.grazie.model.llm.chat.v5.LLMChatSystemMessage
import ai.grazie.model.llm.chat.v5.LLMChatUserMessage

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.ml.llm.core.tokenizer.TokenizerAccessPointService
import com.intellij.openapi.project.Project

class AIFeatureBudgetStatistics : CounterUsagesCollector() {
  override fun getGroup(): EventLogGroup = GROUP

  interface AIFeature {}

  object AIAssistantChat : AIFeature

  object AIAssistantDialogNameGenerationFeature : AIFeature

  object NameSuggestion : AIFeature
  object CommitGeneration : AIFeature
  object CommitSummaryGeneration : AIFeature

  object WriteDocumentation : AIFeature

  object PasteConvert : AIFeature
  object FileConvert : AIFeature

  companion object {
    private val GROUP = EventLogGroup("llm.budget", 1)
    /**
     * Holds the marker object's class, so each AIFeature object maps to one reported feature
     * value.
     */
    private val FEATURE = EventFields.Class("feature")
    private val NUMBER_OF_TOKENS_SYSTEM = EventFields.Int("number_of_tokens_system")
    private val NUMBER_OF_CHARACTERS_SYSTEM = EventFields.RoundedInt("number_of_characters_system")
    private val NUMBER_OF_TOKENS = EventFields.Int("number_of_tokens")
    private val NUMBER_OF_CHARACTERS = EventFields.RoundedInt("number_of_characters")

    /**
     * Vararg registration lets the sent event carry five named fields; the received event below
     * takes its three fields positionally, in the order listed.
     */
    private val featureBudgetSent = GROUP.registerVarargEvent(
      "feature.budget.sent",
      FEATURE, NUMBER_OF_CHARACTERS_SYSTEM, NUMBER_OF_TOKENS_SYSTEM, NUMBER_OF_CHARACTERS, NUMBER_OF_TOKENS
    )
    private val featureBudgetReceived = GROUP.registerEvent(
      "feature.budget.received",
      FEATURE, NUMBER_OF_CHARACTERS, NUMBER_OF_TOKENS
    )

    suspend fun logFeatureBudgetSent(project: Project, source: AIFeature, chat: LLMChat) {
      val tokenizer = TokenizerAccessPointService.getInstance().getTokenizer()
      val systemParts = chat.messages.filterIsInstance<LLMChatSystemMessage>().map { it.content }
      // Function messages contribute both their function name and their content; assistant
      // messages also add the optional function-call name and content, which may be null.
      val functionParts = chat.messages.filterIsInstance<LLMChatFunctionMessage>().flatMap { listOf(it.functionName, it.content) }
      val assistantParts =
        chat.messages.filterIsInstance<LLMChatAssistantMessage>().flatMap { listOf(it.content, it.functionCall?.functionName, it.functionCall?.content) }
      val userParts = chat.messages.filterIsInstance<LLMChatUserMessage>().map { it.content }
      // Pools all non-system text; nulls become empty strings before lengths and token counts are
      // summed. For example, user "hi" plus assistant "ok" with no function call gives 4
      // characters.
      val nonSystemParts = functionParts + assistantParts + userParts
      featureBudgetSent.log(
        project,
        FEATURE.with(source::class.java),
        NUMBER_OF_CHARACTERS_SYSTEM.with(systemParts.sumOf { it.length }),
        NUMBER_OF_TOKENS_SYSTEM.with(systemParts.sumOf { tokenizer.count(it) }),
        NUMBER_OF_CHARACTERS.with(nonSystemParts.sumOf { (it ?: "").length }),
        NUMBER_OF_TOKENS.with(nonSystemParts.sumOf { tokenizer.count(it ?: "") }),
      )
    }

    /**
     * Arguments follow the received event's field order: feature class, then response length, then
     * token count.
     */
    suspend fun logFeatureBudgetReceived(project: Project, source: AIFeature, response: String) {
      val tokenizer = TokenizerAccessPointService.getInstance().getTokenizer()
      featureBudgetReceived.log(
        project,
        source::class.java,
        response.length,
        tokenizer.count(response)
      )
    }
  }
}
