/*
 * Answers the model's find_usages calls by turning a symbol name into code fragments that use it.
 * call decodes SearchArguments and picks the first registered FindUsagesProvider extension, or
 * else PsiFindUsagesProvider. It then joins the provider's usage strings with newlines and appends
 * a note when the count reaches the registry limit. Both the function description and that limit
 * come from the registry on each access. The companion's getUsageCodeSnippet is a helper that
 * formats one usage as a file name followed by a markdown code block padded with surrounding
 * lines.
 */
package com.intellij.ml.llm.smartChat.endpoints.search

import ai.grazie.model.llm.chat.function.LLMFunction
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.context.wrapCodeIntoMarkdownSnippet
import com.intellij.ml.llm.core.chat.messages.impl.FunctionCallResult
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.smartChat.endpoints.MalformedArgumentsError
import com.intellij.ml.llm.smartChat.endpoints.SmartChatEndpoint
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlin.math.max
import kotlin.math.min

class FindUsagesEndpoint : SmartChatEndpoint {
    /**
     * Not cached: each read queries the registry, so call and llmFunction can see different values
     * if the setting changes between them.
     */
    private val maxUsages: Int
        get() = Registry.intValue("llm.smartChat.endpointEnabled.FindUsagesEndpoint.max.usages")

    override fun getPresentationString(): String {
        return LLMBundle.message("function.find.usages")
    }

    override suspend fun isAvailable(project: Project, sourceAction: ChatSessionStorage.SourceAction): Boolean = Registry.`is`("llm.smartChat.endpointEnabled.FindUsagesEndpoint")

    // Built on each access so the description reflects the current registry limit
    override val llmFunction: LLMFunction
        get() = LLMFunction(
            name = "find_usages",
            description = """
            Retrieves code fragments containing usages of symbols using name of symbol.
            You MUST use only most relevant to question results for your next steps.
            Returns only $maxUsages of all usages.
        """.trimIndent(),
            parameters = parametersFromJson(
                """
                  {
                        "type": "object",
                        "properties": {
                            "searchType": {
                                "type": "string",
                                "enum": ["symbols", "classes", "files", "methods"]
                             },
                            "query": {
                                "type": "string",
                                "description": "Name of symbol for which usages should be found"
                            }
                        },
                        "required": ["searchType", "query"]

                    }
                """.trimIndent()
            )
        )

    override suspend fun call(serializedArguments: String, project: Project): FunctionCallResult {
        val arguments = try { Json.decodeFromString<SearchArguments>(serializedArguments) }
                        catch (e: SerializationException) { return FunctionCallResult.Error(MalformedArgumentsError()) }

        // Only the first registered extension is used; when none is registered, the PSI-based
        // provider does the search.
        val findUsagesProvider = FindUsagesProvider.EP_NAME.extensions.firstOrNull()
            ?: PsiFindUsagesProvider()

        // A FindUsagesError passes its message straight into the Error result; a FindUsagesSuccess
        // is turned into text.
        return when (val result = findUsagesProvider.findUsages(project, arguments)) {
            is FindUsagesError -> FunctionCallResult.Error(result.message)
            is FindUsagesSuccess -> {
                var response = result.usages.joinToString("\n")
                // Reaching the limit exactly is treated as possible truncation. With a limit of
                // 20, a result of 20 usages gets the note and 19 does not. An empty list gives an
                // empty success string.
                if (result.usages.size == maxUsages) {
                    response += "\nPlease note that results could be incomplete."
                }
                FunctionCallResult.Success(response)
            }
        }

    }

    companion object {
        fun getUsageCodeSnippet(element: PsiElement, usageRange: TextRange, numberOfContextLines: Int): String? {
            val docManager = PsiDocumentManager.getInstance(element.project)
            // For an element inside injected code, this is the host file, so usageRange is read as
            // offsets in the host document.
            val usageFile = InjectedLanguageManager.getInstance(element.project).getTopLevelFile(element)
            val usageFileDocument = docManager.getDocument(usageFile) ?: return null

            val usageStartLineIdx = usageFileDocument.getLineNumber(usageRange.startOffset)
            val usageEndLineIdx = usageFileDocument.getLineNumber(usageRange.endOffset)

            val startLineIdx = max(0, usageStartLineIdx - numberOfContextLines)
            val startOffset = usageFileDocument.getLineStartOffset(startLineIdx)

            val endLineIdx = min(usageEndLineIdx + numberOfContextLines, usageFileDocument.lineCount - 1)
            val endOffset = usageFileDocument.getLineEndOffset(endLineIdx)

            val snippet = usageFileDocument.getText(TextRange(startOffset, endOffset))
            // trimIndent runs after interpolation, so the snippet's own lines count toward the
            // common indentation that gets removed.
            return """
        File: ${usageFile.name}
        Usage:
        ${wrapCodeIntoMarkdownSnippet(element.language.displayName, snippet)}
        """.trimIndent()
        }


    }
}
