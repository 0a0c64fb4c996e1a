/*
 * Runs one usage search as a no-argument action: it asks the collector for the element's usages in
 * the project, linked to the given attachment, and stores the result in the shared reference.
 */
package com.intellij.ruby.llm.context

import com.intellij.ml.llm.core.chat.context.traverser.ChatAttachmentWithSourcePosition
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import java.util.concurrent.atomic.AtomicReference

/**
 * Searches the element's usage examples and publishes them through [usageAttachments].
 */
internal class RubyCodeDependencyCollectorCollectDependenciesClosure2x1x1x1(
  private val element: PsiElement,
  private val usageAttachments: AtomicReference<List<ChatAttachmentWithSourcePosition>?>,
  private val collector: RubyCodeDependencyCollector,
  private val project: Project,
  private val chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition,
) : () -> Unit {
  override fun invoke() {
    // set replaces any earlier value, and that value may be null; AtomicReference makes the stored
    // list visible to whichever thread reads it later.
    usageAttachments.set(collector.collectUsages(project, element, chatAttachmentWithSourcePosition))
  }
}
