/*
 * Wraps a captured source attachment so that each resolvable Go element passed in is turned into
 * an attachment by resolveAsAttachment, or null when that call gives none.
 */
package com.intellij.ml.llm.go.context

import com.goide.psi.GoResolvable
import com.intellij.ml.llm.core.chat.context.traverser.ChatAttachmentWithSourcePosition

internal class GoCodeDependencyCollectorCollectAndResolveReferencesToClosure2x1(private val fromAttachment: ChatAttachmentWithSourcePosition) : (GoResolvable) -> ChatAttachmentWithSourcePosition? {
  override fun invoke(it: GoResolvable): ChatAttachmentWithSourcePosition? {
    return resolveAsAttachment(it, fromAttachment)
  }
}
