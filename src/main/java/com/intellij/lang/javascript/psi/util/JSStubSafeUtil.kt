/*
 * Extension helpers that read PSI children and literal values in a stub-safe way. For stub-based
 * elements, results come from the child stubs when a stub is loaded. Without a loaded stub they
 * come from the AST, filtered to children that are themselves stub-based, so both paths return the
 * same kinds of elements. Elements that are not stub-based yield an empty list or null.
 */
@file:JvmName("JSStubSafeUtil")

package com.intellij.lang.javascript.psi.util

import com.intellij.extapi.psi.StubBasedPsiElementBase
import com.intellij.lang.javascript.JSStringUtil
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList
import com.intellij.psi.PsiElement
import com.intellij.psi.StubBasedPsiElement
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlTag
import kotlin.reflect.KClass
import kotlin.reflect.full.safeCast

val XmlTag.stubSafeAttributes: List<XmlAttribute>
  get() = this.getStubSafeChildren()

/**
 * Returns the first attribute whose name equals qname exactly, or null if there is none.
 */
fun XmlTag.stubSafeGetAttribute(qname: String): XmlAttribute? =
  this.stubSafeAttributes.find { it.name == qname }

/**
 * From a stub, the call's arguments are its child stubs minus the callee and any type-argument
 * list; without a stub, only stub-based arguments are kept.
 */
fun JSCallExpression.getStubSafeCallArguments(): List<PsiElement> =
  if (JSStubBasedPsiTreeUtil.isStubBased(this)) {
    (this as StubBasedPsiElementBase<*>).stub?.let {
      val methodExpression = this.stubSafeMethodExpression
      it.childrenStubs
        .map { stub -> stub.psi }
        .filter { psi -> psi != methodExpression && psi !is TypeScriptTypeArgumentList }
    } ?: this.arguments.filter { JSStubBasedPsiTreeUtil.isStubBased(it) }
  } else emptyList()

val PsiElement.stubSafeChildren: List<PsiElement>
  @JvmName("getStubSafeChildrenProperty")
  get() = this.getStubSafeChildren()

inline fun <reified T : PsiElement> PsiElement.getStubSafeChildren(): List<T> =
  this.getStubSafeChildren(T::class)

fun <T : PsiElement> PsiElement.getStubSafeChildren(clazz: KClass<T>): List<T> {
  return if (JSStubBasedPsiTreeUtil.isStubBased(this))
    (this as StubBasedPsiElementBase<*>).stub?.let {
      // A null childrenStubs makes this block null, so the elvis falls through to the AST
      // children.
      it.childrenStubs?.mapNotNull { child -> clazz.safeCast(child.psi) }
    } ?: this.children.mapNotNull { child ->
      val t = clazz.safeCast(child)
      if (t != null && JSStubBasedPsiTreeUtil.isStubBased(t)) t else null
    }
  else emptyList()
}


/**
 * Reading from a stub unquotes the stored significant value without unescaping it; reading from
 * the AST returns the string value of quoted literals only, and null for other literals.
 */
val JSLiteralExpression.stubSafeStringValue: String?
  get() {
    if (!JSStubBasedPsiTreeUtil.isStubBased(this)) return null
    val psi = (this as? StubBasedPsiElement<*>)
    if (psi != null && psi.stub != null) {
      return this.significantValue?.let { JSStringUtil.unquoteWithoutUnescapingStringLiteralValue(it) }
    }
    else {
      return if (this.isQuotedLiteral) this.stringValue else null
    }
  }
