package com.intellij.httpClient.http.request.authentication

import com.intellij.codeInsight.hint.HintManager
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.openapi.application.EDT
import com.intellij.openapi.editor.Editor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Tells the user at the editor's caret whether the auth flow got a token; a failure shows its
 * description.
 */
suspend fun showHintAboutAuthFlowResult(editor: Editor, result: PartialResult.ConcreteResult<Unit, AuthFlowError>) {
  withContext(Dispatchers.EDT) {
    when (result) {
      is PartialResult.Success -> HintManager.getInstance().showInformationHint(editor, RestClientBundle.message("http.client.auth.token.acquired.hint"))
      is PartialResult.Error -> HintManager.getInstance().showErrorHint(editor, RestClientBundle.message("http.client.auth.token.failed.hint", result.error.description))
    }
  }
}
