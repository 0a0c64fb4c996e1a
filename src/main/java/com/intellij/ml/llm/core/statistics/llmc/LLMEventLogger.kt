/*
 * Declares the "llm.events" usage-statistics group for AI features and registers, per feature, an
 * activity with start and finish fields plus stages such as "sent", "request" or "response" that
 * carry request data. Kotlin initializes the object's properties top to bottom, so everything that
 * registers into GROUP must be declared after it. extractChatRequestParameters turns a model name
 * and a chat body into event pairs for the request-carrying stages.
 */
package com.intellij.ml.llm.core.statistics.llmc

import ai.grazie.model.llm.chat.LLMChatRole
import ai.grazie.model.llm.chat.v5.LLMChat
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.DoubleEventField
import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventFields.Double
import com.intellij.internal.statistic.eventLog.events.EventFields.DurationMs
import com.intellij.internal.statistic.eventLog.events.EventFields.Int
import com.intellij.internal.statistic.eventLog.events.EventFields.Language
import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.internal.statistic.eventLog.events.IntEventField
import com.intellij.internal.statistic.eventLog.events.ObjectEventField
import com.intellij.internal.statistic.eventLog.events.VarargEventId
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.ml.llm.core.statistics.CodeGenerationActivity
import com.intellij.ml.llm.core.statistics.ScoredIdeActivityDefinition
import com.intellij.ml.llm.core.statistics.GENERATED_SUMMARY_FEATURE
import com.intellij.ml.llm.core.statistics.TARGET_ELEMENT
import com.intellij.ml.llm.core.statistics.DOCUMENTATION_INVOKE_STATE
import com.intellij.ml.llm.core.statistics.NUMBER_OF_FILES
import com.intellij.ml.llm.core.statistics.ALL_SUMMARY_VCS_NAVIGATED
import com.intellij.ml.llm.core.statistics.ALL_SUMMARY_SCORE
import com.intellij.ml.llm.core.statistics.GENERATED_SUMMARY_MESSAGE_LENGTH
import com.intellij.ml.llm.core.statistics.NUMBER_OF_COMMITS
import com.intellij.ml.llm.core.statistics.FILE_LANG
import com.intellij.ml.llm.core.statistics.PASTED_SNIPPET_LANG
import com.intellij.ml.llm.core.statistics.PASTED_SNIPPET
import com.intellij.ml.llm.core.statistics.LANG_DETECTION_MECHANISM
import com.intellij.ml.llm.core.statistics.TARGET_LANG
import com.intellij.ml.llm.core.statistics.FILE_TEXT
import com.intellij.ml.llm.core.statistics.SUCCEED
import com.intellij.ml.llm.core.statistics.registerActivity
import com.intellij.ml.llm.core.statistics.fus.AIAssistantEventLogger

@Suppress("unused")
object LLMEventLogger : CounterUsagesCollector() {
    /**
     * The statistics framework reads the collector's group through this override, so every event
     * registered below belongs to GROUP.
     */
    override fun getGroup(): EventLogGroup = GROUP

    // Common fields
    private val NUMBER_OF_SUGGESTIONS = Int("number_of_suggestions")
    /**
     * TEMPERATURE and TOP_P are logged only inside ADDITIONAL_PARAMETERS, never as top-level
     * fields.
     */
    private val TEMPERATURE = Double("temperature")
    private val TOP_P = Double("top_p")
    /**
     * Nests the suggestion count, temperature and top_p under one "parameters" object, so a stage
     * passes them as a single field.
     */
    private val ADDITIONAL_PARAMETERS = ObjectEventField("parameters",
                                                         NUMBER_OF_SUGGESTIONS, TEMPERATURE, TOP_P)
    /**
     * Set from the first system message in extractChatRequestParameters and included in most of
     * the request stages below.
     */
    internal val CONTEXT = RequestPrivateData("context")

    // Option chosen from the name suggestions
    internal val SELECTED = RequestPrivateData("selected_option")

    /**
     * Version 29 identifies this event schema; by the usual event-log convention, adding or
     * changing events here means raising it. It must stay above every registerActivity call, since
     * those read GROUP during initialization.
     */
    private val GROUP = EventLogGroup("llm.events", 29, "LLMC")

    // Action: Edit
    internal val EDIT_ACTION_ACTIVITY =
        registerActivity(GROUP, "edit.request", arrayOf(TARGET_ELEMENT, Language), arrayOf(TARGET_ELEMENT, Language, RESPONSE))
    /**
     * The "sent" stage repeats the activity's target element and language so the request fields
     * can be logged alongside them.
     */
    internal val EDIT_REQUEST_SENT =
        EDIT_ACTION_ACTIVITY.registerStage(GROUP, "sent", TARGET_ELEMENT, Language, PROFILE, USER_REQUEST, CONTEXT, ADDITIONAL_PARAMETERS)

    // Action: Completion
    internal val COMPLETION_ACTION_ACTIVITY = registerActivity(GROUP, "completion.request", finishFields = arrayOf(RESPONSE))
    /**
     * Completion has no start fields; only RESPONSE is given, as finishFields.
     */
    internal val COMPLETION_REQUEST_SENT =
        COMPLETION_ACTION_ACTIVITY.registerStage(GROUP, "sent", PROFILE, USER_REQUEST, CONTEXT, ADDITIONAL_PARAMETERS)

    // Action: Doc Comment Generation
    internal val DOCUMENTATION_GENERATION = registerActivity(GROUP, "documentation.generation", arrayOf(TARGET_ELEMENT, Language, DOCUMENTATION_INVOKE_STATE), arrayOf(TARGET_ELEMENT, Language, RESPONSE))
    /**
     * Same field set as the edit stage, for documentation comment generation.
     */
    internal val DOCUMENTATION_GENERATION_SENT = DOCUMENTATION_GENERATION.registerStage(GROUP, "sent", TARGET_ELEMENT, Language, PROFILE, USER_REQUEST, CONTEXT, ADDITIONAL_PARAMETERS)

    // Action: Commit Message Generation
    internal val COMMIT_GENERATION = registerActivity(GROUP, "commit.generation", arrayOf(NUMBER_OF_FILES), arrayOf(NUMBER_OF_FILES, RESPONSE))
    /**
     * The file count appears on the start, the finish and this stage, so each event can be read on
     * its own.
     */
    internal val COMMIT_GENERATION_SENT = COMMIT_GENERATION.registerStage(GROUP, "sent", NUMBER_OF_FILES, PROFILE, USER_REQUEST, CONTEXT, ADDITIONAL_PARAMETERS)

    // Action: Suggest Names
    internal val NAME_SUGGESTIONS_ACTIVITY =
        registerActivity(GROUP, "name.suggestion", arrayOf(TARGET_ELEMENT, Language), arrayOf(SELECTED, TARGET_ELEMENT, Language), arrayOf(TARGET_ELEMENT, Language))
    /**
     * Name suggestion is split into request, response and show stages instead of one "sent" stage.
     */
    internal val NAME_SUGGESTIONS_REQUEST = NAME_SUGGESTIONS_ACTIVITY.registerStage(GROUP, "request", USER_REQUEST, CONTEXT, TARGET_ELEMENT, Language)
    /**
     * DurationMs records how long the response took, next to the response itself.
     */
    internal val NAME_SUGGESTIONS_RESPONSE = NAME_SUGGESTIONS_ACTIVITY.registerStage(GROUP, "response", DurationMs, RESPONSE, TARGET_ELEMENT, Language)
    /**
     * Carries the same request fields as the request stage, for when the suggestions are shown.
     */
    internal val NAME_SUGGESTIONS_SHOW = NAME_SUGGESTIONS_ACTIVITY.registerStage(GROUP, "show", USER_REQUEST, CONTEXT, TARGET_ELEMENT, Language)

    // Action: Language Conversion:
    // - Paste
    internal val PASTE_CONVERT =
        registerActivity(GROUP, "language.conversion.paste", arrayOf(FILE_LANG, PASTED_SNIPPET_LANG, PASTED_SNIPPET, LANG_DETECTION_MECHANISM), arrayOf(FILE_LANG, PASTED_SNIPPET_LANG, PASTED_SNIPPET, RESPONSE))
    /**
     * Besides the request fields, the stage repeats the file language, the pasted snippet's
     * language and the snippet.
     */
    internal val PASTE_CONVERT_REQUEST_SENT = PASTE_CONVERT.registerStage(GROUP, "request",
                                                                          PROFILE, USER_REQUEST, CONTEXT, ADDITIONAL_PARAMETERS, FILE_LANG, PASTED_SNIPPET_LANG, PASTED_SNIPPET)
    // - File
    internal val FILE_CONVERT =
        registerActivity(GROUP, "language.conversion.file", arrayOf(FILE_LANG, TARGET_LANG, FILE_TEXT), arrayOf(FILE_LANG, TARGET_LANG, FILE_TEXT, RESPONSE))
    /**
     * The stage repeats the source language, target language and file text given to the activity.
     */
    internal val FILE_CONVERT_REQUEST_SENT = FILE_CONVERT.registerStage(GROUP, "request",
                                                                         PROFILE, USER_REQUEST, CONTEXT, ADDITIONAL_PARAMETERS, FILE_LANG, TARGET_LANG, FILE_TEXT)

    // Action: Generate Code
    internal val CODE_GENERATION = CodeGenerationActivity.Definition.registerInGroup(GROUP)
    // Action: Generate Tests
    internal val TEST_GENERATION_ACTIVITY = registerActivity(GROUP, "test.generation", arrayOf(TARGET_ELEMENT, Language), arrayOf(SUCCEED, TARGET_ELEMENT, Language))
    /**
     * These stages are registered on the activity held by AIAssistantEventLogger, with DurationMs
     * for elapsed time.
     */
    internal val TEST_GENERATION_REQUEST = AIAssistantEventLogger.TEST_GENERATION_ACTIVITY.registerStage(GROUP, "request", DurationMs, USER_REQUEST, TARGET_ELEMENT, Language)
    internal val TEST_GENERATION_RESPONSE_REVIEW = AIAssistantEventLogger.TEST_GENERATION_ACTIVITY.registerStage(GROUP, "review", DurationMs, RESPONSE, TARGET_ELEMENT, Language)

    /**
     * Builds event pairs for a request, in the order profile, context, user request; any of them
     * can be absent, so the list holds zero to three pairs.
     */
    internal fun extractChatRequestParameters(model: String?, body: Any): List<EventPair<*>> {
        val data = mutableListOf<EventPair<*>>()
        // A null model adds no PROFILE pair.
        model?.let { data += PROFILE with it }
        // A body that is not an LLMChat contributes nothing, so the result holds at most the
        // profile.
        if (body is LLMChat) {
            // The first System message becomes CONTEXT; for messages [System "s", User "a",
            // Assistant "b", User "c"] this gives CONTEXT "s".
            body.messages.firstOrNull { it.role == LLMChatRole.System }?.let { data += CONTEXT.with(it.content) }
            // The last User message becomes USER_REQUEST, so the example above gives "c", not "a";
            // with no user message nothing is added.
            body.messages.lastOrNull { it.role == LLMChatRole.User }?.let { data += USER_REQUEST.with(it.content) }
        }
        return data
    }

    /**
     * The third array lists the VCS navigation flag, score and message length.
     */
    internal val COMMIT_SUMMARY_ACTIVITY = registerActivity(GROUP, "commit.summary.generation", arrayOf(GENERATED_SUMMARY_FEATURE), arrayOf(RESPONSE), arrayOf(ALL_SUMMARY_VCS_NAVIGATED, ALL_SUMMARY_SCORE, GENERATED_SUMMARY_MESSAGE_LENGTH))

    /**
     * The stage logs the commit count, while the activity's start logs only the summary feature.
     */
    internal val COMMIT_SUMMARY_GENERATION_SENT =
        COMMIT_SUMMARY_ACTIVITY.registerStage(GROUP, "sent", NUMBER_OF_COMMITS, PROFILE, USER_REQUEST, CONTEXT, ADDITIONAL_PARAMETERS)
}
