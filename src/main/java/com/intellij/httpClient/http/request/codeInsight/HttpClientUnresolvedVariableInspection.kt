/*
 * Flags variables in HTTP request files that cannot be resolved from the file's own variable
 * storage, the selected environment, or custom declarations in scope. The visitor is built only
 * when the newer toolbar is enabled, the file is a physical request file outside the embedded
 * editor, and isSelectBeforeRun does not hold for the file's selected environment. Variable
 * elements get a warning, while placeholders inside message bodies are found by text ranges and
 * reported at information level, and only on the fly. Both paths share hasVariable for lookup and
 * createFixes for quick fixes, whose choice depends on whether an environment is selected.
 */
package com.intellij.httpClient.http.request.codeInsight

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.environment.getAllCustomDeclarationForContext
import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentsProvider
import com.intellij.httpClient.http.request.environment.HttpClientSelectedEnvironments
import com.intellij.httpClient.http.request.microservices.endpoints.EmbeddedHttpClientEditor
import com.intellij.httpClient.http.request.notification.HttpClientNotificationPanelProvider
import com.intellij.httpClient.http.request.psi.HttpMessageBody
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes
import com.intellij.httpClient.http.request.psi.HttpVariable
import com.intellij.httpClient.http.request.variables.HttpClientFileVariableStorage
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.Nls

internal class HttpClientUnresolvedVariableInspection : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
    val file = holder.file
    if (!HttpClientNotificationPanelProvider.isToolbarV2Enabled()
        || file.virtualFile == null
        || file !is HttpRequestPsiFile
        || EmbeddedHttpClientEditor.isInEmbeddedHttpClientEditor(file)) return PsiElementVisitor.EMPTY_VISITOR

    val selectedEnvironments = HttpClientSelectedEnvironments.getInstance(holder.project)
    // env is null when no environment is selected for this file; it is read once and reused for
    // every element the visitor sees.
    val env = selectedEnvironments[holder.file.virtualFile]
    if (HttpClientSelectedEnvironments.isSelectBeforeRun(env)) return PsiElementVisitor.EMPTY_VISITOR


    return object : PsiElementVisitor() {
      override fun visitElement(element: PsiElement) {
        when (element) {
          is HttpVariable -> {
            val variable = element.name
            // Variables with no name or a blank name are skipped rather than reported.
            if (variable == null || variable.isBlank()) {
              return
            }

            if (hasVariable(env, element, variable)) {
              return
            }

            val fixes = createFixes(isOnTheFly, env, variable, element)
            holder.registerProblem(element, getMessage(env, variable), ProblemHighlightType.WARNING, *fixes.toTypedArray())
          }
          is HttpMessageBody -> {
            // Body placeholders are checked only on the fly, so batch runs report nothing from
            // message bodies.
            if (!isOnTheFly) return
            val text = element.text
            val variablesRanges = HttpRequestPsiUtils.collectVariablesRangesInMessageBody(text)
            // Lookup uses only the name slice of each range, but the full placeholder range is
            // highlighted. Blank names and names starting with the dynamic sign are dropped, so
            // dynamic variables are never reported here. The sequence is lazy, so lookups run
            // inside forEach.
            val unresolvedVariables: Sequence<Pair<TextRange, String>> = variablesRanges.asSequence()
              .map { Pair(it, HttpRequestPsiUtils.getVariableNameRange(text, it).substring(text)) }
              .filter { it.second.isNotBlank() && !it.second.startsWith(HttpRequestElementTypes.DYNAMIC_SIGN.toString()) }
              .filter { !hasVariable(env, element, it.second) }
            unresolvedVariables.forEach { (range, variable) ->
              val fixes = createFixes(true, env, variable, element)
              // The descriptor is built by hand because the problem covers only a sub-range of the
              // body element, and it is registered at INFORMATION rather than WARNING level.
              val problemDescriptor: ProblemDescriptor = holder.manager.createProblemDescriptor(element, range,
                                                                                                getMessage(env, variable),
                                                                                                ProblemHighlightType.INFORMATION, true,
                                                                                                *fixes.toTypedArray())
              holder.registerProblem(problemDescriptor)
            }
          }
        }
      }
    }
  }

  /**
   * Batch mode gets no fixes. With an environment, two AddVariableFix variants come first (false,
   * then true). Without one, CreateEnvFileFix is offered instead. listOfNotNull drops these
   * conditional nulls and a null from selectEnvFixIfApplicable, and the two pre-request handler
   * fixes and the file-variable fix are always added.
   */
  private fun createFixes(isOnTheFly: Boolean,
                          env: String?,
                          variable: String,
                          element: PsiElement): List<LocalQuickFix> {
    if (!isOnTheFly) {
      return emptyList()
    }
    return listOfNotNull(
      if (env != null) AddVariableFix(false, env, variable, element) else null
      , if (env != null) AddVariableFix(true, env, variable, element) else null
      , selectEnvFixIfApplicable(element, variable)
      , if (env == null) CreateEnvFileFix(element, variable) else null
      , AddPreRequestHandlerInCurrentFileFix(element, variable)
      , AddPreRequestHandlerInReferencedFile(element, variable)
      , AddFileVariableQuickFix(variable)
    )
  }

  /**
   * Checks three sources in order and stops at the first hit: variables stored in the containing
   * file, then the named environment's variables (skipped when env is null), then custom
   * declarations for the context element. For example, with env null and no file variable, the
   * result depends only on the custom declarations.
   */
  @ApiStatus.Internal
  fun hasVariable(env: String?, contextElement: PsiElement, variable: String): Boolean {
    val currentFile = contextElement.containingFile
    val hasInLocalStorage = HttpClientFileVariableStorage.findVariableIn(currentFile, variable).isNotEmpty()
    if (hasInLocalStorage) {
      return true
    }
    val hasInIndex = if (env != null) {
      val environment = HttpClientEnvironmentsProvider.getByName(currentFile, env)
      // A missing environment or variable map counts as not found, because the null-propagating
      // chain yields true only when contains returns true.
      environment?.variables?.contains(variable) == true
    }
    else {
      false
    }
    if (!hasInIndex) {
      val declared = getAllCustomDeclarationForContext(variable, contextElement)
        .any { it.name == variable }
      if (!declared) {
        return false
      }
    }

    return true
  }

  /**
   * The message names the selected environment when there is one, so the user sees which
   * environment lacked the variable.
   */
  private fun getMessage(env: String?, variable: String): @Nls String =
    if (env != null) {
      RestClientBundle.message("http.client.unresolved.variable.with.dev.message", variable, env)
    }
    else {
      RestClientBundle.message("http.client.unresolved.variable.without.dev.message", variable)
    }
}
