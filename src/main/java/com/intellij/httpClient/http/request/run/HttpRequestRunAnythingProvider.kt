/*
 * Builds the Run Anything entries for HTTP requests and runs the one chosen. getValues hands the
 * work to the GetValues closure, which calls createAction once per named request; each action's
 * presentation text becomes its command, and getCommand reads it back. execute either invokes the
 * action at once or, when the data context's executor is the debug executor, launches the Execute
 * closure on the HTTP client coroutine scope. That closure later calls executeAction back on the
 * EDT.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.RunHttpRequestAction.RunRequestWithoutEnvAction
import com.intellij.httpClient.http.request.run.config.HttpRequestExecutionConfig
import com.intellij.httpClient.http.request.run.config.HttpSingleRequestExecutionConfig
import com.intellij.ide.actions.runAnything.RunAnythingAction
import com.intellij.ide.actions.runAnything.activity.RunAnythingAnActionProvider
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.diagnostic.Attachment
import com.intellij.openapi.diagnostic.RuntimeExceptionWithAttachments
import com.intellij.openapi.util.NlsSafe
import kotlinx.coroutines.launch

@NlsSafe
private const val PREFIX = "http-client"

internal fun createAction(request: HttpRequest,
                          declaredName: String,
                          @NlsSafe uniqueName: String,
                          @NlsSafe
                          fileName: String): RunRequestWithoutEnvAction {
  // The config holds only the given request, and the description shows declaredName unescaped.
  val config: HttpRequestExecutionConfig = HttpSingleRequestExecutionConfig(request)
  val action = RunRequestWithoutEnvAction(
    config,
    null,
    RestClientBundle.message("http.request.run.anything.element.action.description", declaredName)
  )
  // Only uniqueName is escaped, so "get_user" is shown as "get_user" rather than turning "u" into
  // a mnemonic; fileName is passed as is.
  val actionName = RestClientBundle.message("http.request.run.anything.element.from.file.name", escapeActionUnderscore(uniqueName), fileName)
  // getCommand returns this text, so it is the string the typed pattern is shown against and the
  // command recorded for the entry.
  action.templatePresentation.text = createCommandName(actionName)
  return action
}

@NlsSafe
private fun createCommandName(@NlsSafe actionName: String): String = "$PREFIX $actionName"

private fun escapeActionUnderscore(name: String): String {
  // underscore here becomes an accelerator. Two underscores escape this to normal "_" char
  return name.replace("_", "__")
}

/**
 * The `is` check is false when the key has no value, so a missing executor means running without
 * an environment.
 */
internal fun isRunningWithEnv(dataContext: DataContext): Boolean  = dataContext.getData(RunAnythingAction.EXECUTOR_KEY) is DefaultDebugExecutor

/**
 * Returning Nothing lets callers use it after ?: in place of a value, as the GetValues closure
 * does.
 */
internal fun errorWithAttachments(message: String, vararg attachments: Attachment): Nothing {
  throw RuntimeExceptionWithAttachments(message, *attachments)
}

/**
 * Offers the project's named requests in Run Anything as "http-client <name> in <file>"; run with the debug executor, a
 * request runs with an environment of its file instead of none.
 */
internal class HttpRequestRunAnythingProvider : RunAnythingAnActionProvider<RunHttpRequestAction>() {
  /**
   * A null presentation text becomes an empty command.
   */
  override fun getCommand(value: RunHttpRequestAction): String = value.templatePresentation.text.orEmpty()

  override fun getValues(dataContext: DataContext, pattern: String): Collection<RunHttpRequestAction> {
    val project = CommonDataKeys.PROJECT.getData(dataContext) ?: return emptyList()
    // The closure does not read its list argument, and orEmpty guards the nullable result type.
    return HttpRequestRunAnythingProviderGetValuesClosure(project, null).orEmpty()
  }

  override fun execute(dataContext: DataContext, value: RunHttpRequestAction) {
    // Without a project nothing runs, in either mode.
    val project = CommonDataKeys.PROJECT.getData(dataContext) ?: return
    if (!isRunningWithEnv(dataContext)) {
      executeAction(dataContext, value)
      return
    }
    // The environments are read off the EDT; the closure then runs the chosen action on it.
    val request = value.myConfig.requests.first()
    // execute returns before the request runs; the closure gets this provider so it can call
    // executeAction.
    HttpClientCoroutinesService.scope(project).launch(block = HttpRequestRunAnythingProviderExecuteClosure(project, value, request, this, dataContext))
  }

  fun executeAction(dataContext: DataContext, action: AnAction) {
    // Invokes the action with the given data context and ActionPlaces.UNKNOWN as the place.
    ActionUtil.invokeAction(action, dataContext, ActionPlaces.UNKNOWN, null, null)
  }

  override fun getCompletionGroupTitle(): String = RestClientBundle.message("http.request.run.anything.group.title")

  /**
   * Same bundle key as the completion group title, so both groups share one title.
   */
  override fun getHelpGroupTitle(): String = RestClientBundle.message("http.request.run.anything.group.title")
}
