package com.intellij.javascript.microservices.express

import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.microservices.url.Authority
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPointerManager
import icons.JavaScriptLanguageIcons
import javax.swing.Icon

/**
 * An Express route as a URL target: it resolves to the route's path literal, and its source is
 * the name of the file that registers it.
 */
internal class ExpressUrlTargetInfo(
  supportedSchemes: List<String>,
  authorityHints: List<Authority>,
  override val path: UrlPath,
  override val methods: Set<String>,
  source: JSLiteralExpression,
) : UrlTargetInfo {
  private val pointer = SmartPointerManager.createPointer(source)

  override val schemes: List<String> = supportedSchemes

  override val authorities: List<Authority> = authorityHints

  override val icon: Icon
    get() = JavaScriptLanguageIcons.Nodejs.Express

  override fun getSource(): String = pointer.containingFile?.name ?: ""

  override fun resolveToPsiElement(): PsiElement? = pointer.element
}
