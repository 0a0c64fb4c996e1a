/*
 * Function object that renders a URL path info as text through its toString.
 */
package com.intellij.httpClient.actions.generation

internal object HttpRequestGenerationManagerGenerateRequestInHttpEditorRequestTargetsAttachmentClosure1x1x1x1x1 : (HttpRequestUrlPathInfo) -> CharSequence {
  override fun invoke(url: HttpRequestUrlPathInfo): CharSequence {
    return url.toString()
  }
}
