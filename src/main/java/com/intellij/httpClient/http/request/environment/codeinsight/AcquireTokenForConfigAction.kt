package com.intellij.httpClient.http.request.environment.codeinsight

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.json.psi.JsonProperty
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.psi.PsiElement
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.launch

/**
 * Acquires a token for the auth configuration whose name holds [element]; [refresh] lets the flow
 * refresh a stored token instead of acquiring a new one.
 */
internal class AcquireTokenForConfigAction(private val element: PsiElement, private val refresh: Boolean) : AnAction(
  if (refresh) RestClientBundle.message("http.client.auth.refresh.token.action.text")
  else RestClientBundle.message("http.client.auth.force.generate.token.intention")
) {
  override fun actionPerformed(e: AnActionEvent) {
    val configuration = element.parent?.parent as? JsonProperty ?: return
    val env = getEnvNameForAuthProperty(configuration) ?: return
    // The variables the configuration uses are the ones a private environment file may define.
    val requiredVarNames = VARIABLE.findAll(configuration.value?.text.orEmpty()).map { it.groupValues[1] }.toSet()
    HttpClientCoroutinesService.getInstance(element.project).scope(CoroutineName("Acquiring token for auth configuration"))
      .launch {
        acquireTokenForCurrentEnv(e, element.containingFile, env, configuration.name, refresh, requiredVarNames)
      }
  }

  private companion object {
    val VARIABLE = Regex("""\{\{\s*([^{}\s$]+)\s*}}""")
  }
}
