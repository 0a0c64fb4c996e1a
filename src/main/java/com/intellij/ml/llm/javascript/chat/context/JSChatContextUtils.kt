/*
 * Decides whether a chat belongs in a web context. In WebStorm it always does; otherwise the
 * source file must be HTML-compatible, a package.json, or in a language derived from JavaScript or
 * HTML.
 */
package com.intellij.ml.llm.javascript.chat.context

import com.intellij.lang.html.HTMLLanguage
import com.intellij.lang.html.HtmlCompatibleFile
import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.psi.PsiFile
import com.intellij.util.PlatformUtils
import com.intellij.util.concurrency.annotations.RequiresReadLock

/**
 * PSI is read here, so callers must hold a read lock, as the provider's readAction does.
 */
@RequiresReadLock
fun ChatCreationContext.isWebChatCreationContextSupported(): Boolean {
  if (PlatformUtils.isWebStorm()) return true
  return sourceFile.isWebLLMContext()
}

fun PsiFile?.isWebLLMContext(): Boolean {
  // A chat with no source file is never treated as web.
  this ?: return false
  if (this is HtmlCompatibleFile) return true

  if (PackageJsonUtil.isPackageJsonFile(this)) return true

  // isKindOf also accepts languages whose base language is JavaScript or HTML.
  val language  = this.language
  return language.isKindOf(JavascriptLanguage.INSTANCE) || language.isKindOf(HTMLLanguage.INSTANCE)
}
