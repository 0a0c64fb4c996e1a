/*
 * Gathers code attachments related to a chat target by walking the dependencies reported by each
 * registered CodeDependencyCollector extension. Both public entry points build root nodes and a
 * tokenizer, then share one breadth-first loop that asks every extension for each dequeued node's
 * dependencies and keeps the visible nodes. The loop stops at registry-set token or depth limits,
 * and the kept attachments are deduplicated by text and trimmed to the token limit.
 */
package com.intellij.ml.llm.core.chat.context.traverser

import ai.grazie.utils.toLinkedSet
import com.intellij.ml.llm.core.chat.context.ChatAttachment
import com.intellij.ml.llm.core.chat.context.logger
import com.intellij.ml.llm.core.tokenizer.Tokenizer
import com.intellij.ml.llm.core.tokenizer.TokenizerAccessPointService
import com.intellij.ml.llm.intentions.chat.ChatIntentionTarget
import com.intellij.model.Pointer
import com.intellij.openapi.application.readAction
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiElement
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
interface CodeDependencyCollector {
  /**
   * Every returned item is appended to the walk queue and later expanded in turn, so results feed
   * the next level of the traversal.
   */
  @RequiresBackgroundThread
  suspend fun collectDependencies(chatAttachmentWithSourcePosition: ChatAttachmentWithSourcePosition): Collection<ChatAttachmentWithSourcePosition>

  companion object {
    val EP_NAME = ExtensionPointName.create<CodeDependencyCollector>("com.intellij.codeContextAttachmentsProvider")

    // Both limits are getters, so each access rereads the registry and sees the current value.
    private val tokenLimit: Int
      get() = Registry.intValue("llm.chat.context.code.items.token.limit")

    private val depthLimit: Int
      get() = Registry.intValue("llm.chat.context.dependencies.depth")

    suspend fun collectRelatedCodeAttachments(elementToExplain: PsiElement?): List<ChatAttachment> {
      // A null element yields no attachments, and no tokenizer lookup happens.
      if (elementToExplain == null) return emptyList()
      val tokenizer = readAction { TokenizerAccessPointService.getInstance() }.getTokenizer()
      val rootCodeContext = readAction { ChatAttachmentWithSourcePosition.createRootCodeContext(elementToExplain) }

      return collectRelatedCodeFromRoots(listOf(rootCodeContext), tokenizer)
    }

    suspend fun collectRelatedCodeAttachments(elementToExplain: Pointer<out ChatIntentionTarget> ): List<ChatAttachment> {
      val tokenizer = TokenizerAccessPointService.getInstance().getTokenizer()
      // If no root contexts can be built from the pointer, the result is an empty list.
      val rootCodeContext = ChatAttachmentWithSourcePosition.createRootCodeContexts(elementToExplain) ?: return emptyList()

      return collectRelatedCodeFromRoots(rootCodeContext, tokenizer)
    }

    /**
     * Breadth-first walk over the dependencies of [root], bounded by the token and depth limits.
     */
    private suspend fun collectRelatedCodeFromRoots(
      root: List<ChatAttachmentWithSourcePosition>,
      tokenizer: Tokenizer,
    ): List<ChatAttachment> {

      val queue = ArrayDeque(root)
      // Roots go into the result set whatever their kind, unlike later nodes, which are kept only
      // when Visible.
      val processedContext = root.toLinkedSet()

      // Size is measured before a node is added, so the set can overshoot the limit by one node;
      // the final trim bounds the result.
      while (queue.isNotEmpty() && tokenizer.size(processedContext) < tokenLimit) {
        // Nodes are appended level by level, so the first node past the depth limit ends the walk,
        // and everything queued after it is dropped.
        if (queue.first().depth > depthLimit) break
        val node = queue.removeFirst()
        if (node.chatAttachment.kind == ChatAttachment.Kind.Visible) {
          processedContext.add(node)
        }

        for (collector in EP_NAME.extensionList) {
          // A failing extension is logged and skipped, and the remaining extensions still run for
          // this node.
          runCatching {
            queue.addAll(collector.collectDependencies(node))
          }.getOrLogException(logger)
        }
      }
      return tokenizer.trim(
        processedContext
          .asSequence()
          .map { it.chatAttachment }
          .distinctBy { it.text }
          .toList(),
        tokenLimit
      )
    }
  }
}
