package com.intellij.ml.llm.refactorings

import com.intellij.ml.llm.core.NAME_SUGGESTION_PROMPT_ID
import com.intellij.ml.llm.core.models.sendCustomChatRequest
import com.intellij.ml.llm.core.refactoring.NameSuggestionContextProvider
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement

/**
 * Asks the AI service for names of [element]: the code of [nameSuggestionContext] (the element's parent when null) is
 * shown, and only names that begin with the typed [prefix] are kept. No answer gives no names.
 */
suspend fun suggestNames(project: Project, element: PsiElement, prefix: String, nameSuggestionContext: PsiElement?): List<String> {
  val prompt = readAction {
    val name = (element as? PsiNamedElement)?.name ?: prefix
    val code = (nameSuggestionContext ?: element.parent ?: element).text
    "Suggest up to 5 names for `$name` in the code below" +
    (if (prefix.isEmpty()) "" else ", each beginning with `$prefix`") +
    ". Answer with one name a line and nothing else.\n```\n$code\n```"
  }
  val response = sendCustomChatRequest(project, NAME_SUGGESTION_PROMPT_ID, prompt, "") ?: return emptyList()
  return parseSuggestedNames(response.text, prefix)
}

/**
 * Asks the AI service for names of [element] from the context that the first registered [NameSuggestionContextProvider]
 * gives for it: the code with the name replaced by the placeholder, the original name, its kind and the naming
 * convention. No context or no answer gives no names.
 */
suspend fun suggestNames(project: Project, element: PsiElement): List<String> {
  val context = NameSuggestionContextProvider.EP_NAME.extensionList.firstNotNullOfOrNull { it.getContext(project, element) }
                ?: return emptyList()
  val prompt = "Suggest up to 5 names for this${context.objectType.prompt}, now named `${context.originalName}`" +
               " and written `${context.placeHolder}` in the code below" +
               (if (context.namingConvention.isNullOrEmpty()) "" else ", following the naming convention ${context.namingConvention}") +
               ". Answer with one name a line and nothing else.\n```\n${context.snippetContext.orEmpty()}\n```"
  val response = sendCustomChatRequest(project, NAME_SUGGESTION_PROMPT_ID, prompt, "") ?: return emptyList()
  return parseSuggestedNames(response.text, "")
}

/**
 * The names of an answer, one a line: list marks and quotes are dropped, and a line that is no identifier or does not
 * begin with [prefix] is skipped.
 */
internal fun parseSuggestedNames(answer: String, prefix: String): List<String> {
  return answer.lines()
    .map { it.trim().removePrefix("-").removePrefix("*").trim().substringAfter(". ").trim('`', '"', '\'', ' ') }
    .filter { it.isNotEmpty() && it.startsWith(prefix) && Character.isJavaIdentifierStart(it[0]) && it.all(Character::isJavaIdentifierPart) }
    .distinct()
}
