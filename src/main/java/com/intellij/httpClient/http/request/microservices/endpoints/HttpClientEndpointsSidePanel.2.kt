package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.httpClient.http.request.HttpRequestPlaceholderUtil
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.psi.HttpDynamicVariable
import com.intellij.httpClient.http.request.psi.HttpMessageBody
import com.intellij.httpClient.http.request.psi.HttpRequestCompositeElement
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes
import com.intellij.httpClient.http.request.psi.HttpVariable
import com.intellij.microservices.endpoints.EndpointsProvider
import com.intellij.microservices.url.UrlConstants
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.psi.SyntaxTraverser
import com.intellij.refactoring.suggested.startOffset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Ranges are absolute offsets in the file. Variables inside message bodies are found by scanning
 * the body text, so their ranges are shifted by the body's start offset.
 */
internal fun findAllVariablesRanges(file: PsiFile): Sequence<TextRange> =
  SyntaxTraverser.psiTraverser(file)
    .filter(HttpRequestCompositeElement::class.java)
    .asSequence()
    .flatMap { element ->
      return@flatMap when(element) {
        is HttpVariable -> element
          .name
          ?.takeIf(String::isNotBlank)
          ?.let {
            // Only named variables count; a blank or null name yields no range.
            sequenceOf(element.textRange)
          } ?: return@flatMap emptySequence()
        is HttpDynamicVariable -> element
          .name
          .takeIf(HttpRequestPlaceholderUtil::isPlaceholder)
          ?.let {
            // A dynamic variable counts only when its name is a known placeholder.
            sequenceOf(element.textRange)
          } ?: return@flatMap emptySequence()
        is HttpMessageBody -> element
          .text
          .let { messageBody ->
            HttpRequestPsiUtils.collectVariablesRangesInMessageBody(messageBody).asSequence()
              .map { it to HttpRequestPsiUtils.getVariableNameRange(messageBody, it).substring(messageBody) }
              .filter { (_, range) ->
                HttpRequestPlaceholderUtil.isPlaceholder(range) || !range.startsWith(HttpRequestElementTypes.DYNAMIC_SIGN.toString()) && range.isNotBlank()
              }
              .map { (range) -> range.shiftRight(element.startOffset) }
          }
        else -> return@flatMap emptySequence()
      }
    }

/**
 * Only targets whose schemes all fall within the HTTP set or all within the WebSocket set are
 * returned; anything else yields an empty sequence.
 */
internal suspend fun DataContext.getSelectedHttpUrlTargetInfo(): Sequence<UrlTargetInfo> {
  // The background data provider is fetched on the EDT, but querying it is done off it under a
  // read action.
  val slowDataProvider = withContext(Dispatchers.EDT) {
    getData(PlatformCoreDataKeys.BGT_DATA_PROVIDER)
  } ?: return emptySequence()

  return withContext(Dispatchers.Default) {
    // A value that is not an Iterable is treated as absent and gives an empty sequence.
    readAction { slowDataProvider.getData(EndpointsProvider.URL_TARGET_INFO.name) as? Iterable<UrlTargetInfo> }
    ?.asSequence()
    ?.filter {
      // A target with no schemes passes this check, since containsAll of an empty list is true.
      UrlConstants.HTTP_SCHEMES.containsAll(it.schemes) || UrlConstants.WS_SCHEMES.containsAll(it.schemes)
    } ?: emptySequence()
  }
}
