/*
 * Default tag visitor: sends the tag to the visitor's generic visitJSDocTag.
 */
package com.intellij.lang.javascript.psi.jsdoc

internal object VisitTag: (JSDocCommentVisitor, JSDocTag) -> Unit {
  override fun invoke(visitor: JSDocCommentVisitor, tag: JSDocTag) {
    visitor.visitJSDocTag(tag)
  }
}
