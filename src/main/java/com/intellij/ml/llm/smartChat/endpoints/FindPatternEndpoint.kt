/*
 * Exposes a project-wide regular-expression text search as a chat function. The model passes JSON
 * with a pattern, and call runs a find-in-project over a copied find model, collecting matches
 * until a registry limit is reached. Each match is rendered as a code snippet after
 * getRealTextRange adjusts its range, and the snippets are joined into one success string. The
 * limit shown to the model and the one used while collecting both read the same registry key.
 */
package com.intellij.ml.llm.smartChat.endpoints

import ai.grazie.model.llm.chat.function.LLMFunction
import com.intellij.find.FindManager
import com.intellij.find.impl.FindInProjectUtil
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.messages.impl.FunctionCallResult
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.smartChat.endpoints.search.FindUsagesEndpoint
import com.intellij.ml.llm.smartChat.endpoints.search.parametersFromJson
import com.intellij.openapi.application.readAction
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ProperTextRange
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiNamedElement
import com.intellij.usages.UsageInfo2UsageAdapter
import com.intellij.usages.UsageViewPresentation
import com.intellij.usages.impl.UsagePreviewPanel
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlin.text.trimIndent

/**
 * The key is read from the registry on every access, so a changed value applies to the next search
 * and the next function description.
 */
private val MAX_RESULTS: Int
  get() {
    return Registry.intValue("llm.smartChat.endpointEnabled.FindPatternEndpoint.max.usages")
  }

class FindPatternEndpoint : SmartChatEndpoint {
  /**
   * The getter builds a new description on each access, so the limit quoted to the model follows
   * the current registry value.
   */
  override val llmFunction: LLMFunction
    get() = LLMFunction(
      "find_text",
      """
          Performs a text search in project on given search pattern. 
          Return the list of file names in which the pattern is found
          Returns only $MAX_RESULTS of all results.
        """.trimIndent(),
      parametersFromJson("""{
      "type": "object",
      "properties": {
          "pattern": {
              "type": "string",
              "description": "pattern to find in project, could be just a string or regexp"
          }
      },
      "required": ["pattern"]
  }""")
    )

  override suspend fun call(serializedArguments: String, project: Project): FunctionCallResult {
    val findManager = FindManager.getInstance(project)
    // This edits a copy of the project's find-in-project model, so the pattern and regex flag set
    // here do not change the user's project search settings.
    val findModel = findManager.findInProjectModel.clone().apply {
      isGlobal = true
      // Arguments that lack "pattern" give an error result.
      stringToFind = try { Json.decodeFromString<FindTextArguments>(serializedArguments).pattern }
                     catch (e: SerializationException) { return FunctionCallResult.Error(MalformedArgumentsError()) }
      // Every pattern is treated as a regex, so a plain string such as "a.b" also matches "axb".
      isRegularExpressions = true
    }
    val presentation = FindInProjectUtil.setupProcessPresentation(UsageViewPresentation())
    val processPresentation = presentation
    // This indicator has no UI; the callback only checks it for cancellation.
    val progressIndicator = EmptyProgressIndicator()
    val usages: MutableList<UsageInfo2UsageAdapter> = mutableListOf()
    FindInProjectUtil.findUsages(
      findModel, project, progressIndicator, processPresentation, setOf()
    ) { usage ->
      progressIndicator.checkCanceled()
      usages.add(UsageInfo2UsageAdapter.CONVERTER.`fun`(usage) as UsageInfo2UsageAdapter)
      // Returning false stops the search, so at most MAX_RESULTS usages are collected; with a limit
      // of 50 the 50th match ends the scan.
      usages.size < MAX_RESULTS
    }

    // PSI is read inside a read action for each usage. Usages whose element is no longer available
    // are dropped by mapNotNull, so there can be fewer snippets than usages.
    val snippets: List<String> = usages.mapNotNull { usage ->
      readAction {
        usage.element?.let {
          // Zero context lines means each snippet holds only the matched text's lines.
          FindUsagesEndpoint.getUsageCodeSnippet(it, it.getRealTextRange(usage.usageInfo.rangeInElement), numberOfContextLines = 0)
        }
      }
    }

    // The default separator is ", ". No matches gives an empty string, which is still returned as
    // a success.
    var usagesText = snippets.joinToString()
    // Reaching the limit adds the notice even when no further matches exist. For example, exactly
    // 50 matches with a limit of 50 still shows it.
    if (usages.size >= MAX_RESULTS) {
      usagesText += "\n" + "Please note that results could be incomplete."
    }

    return FunctionCallResult.Success(usagesText)
  }

  @Serializable
  data class FindTextArguments(val pattern: String)

  // Named elements use their name range; the result is mapped from injected text to the host file.
  private fun PsiElement.getRealTextRange(infoRange: ProperTextRange): TextRange {
    var usageRange = UsagePreviewPanel.calculateHighlightingRangeForUsage(this, infoRange)
    /**
     * A PsiFile is excluded so that a match on a whole file keeps its highlighting range instead
     * of a name range.
     */
    if (this is PsiNamedElement && this !is PsiFile) {
      usageRange = UsagePreviewPanel.getNameElementTextRange(this)
    }
    usageRange = InjectedLanguageManager.getInstance(project).injectedToHost(this, usageRange)
    return usageRange
  }

  override fun getPresentationString(): String = LLMBundle.message("function.find.pattern.status")

  override suspend fun isAvailable(project: Project, sourceAction: ChatSessionStorage.SourceAction): Boolean {
    // Availability depends only on this registry flag.
    return Registry.`is`("llm.smartChat.endpointEnabled.FindPatternEndpoint")
  }
}
