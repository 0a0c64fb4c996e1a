package com.intellij.ml.llm.completion.inline

import com.intellij.ml.llm.completion.inline.requests.CompletionPointSnippet
import com.intellij.ml.llm.completion.inline.requests.Snippet
import com.intellij.ml.llm.core.tokenizer.Tokenizer
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.isAncestor
import com.intellij.util.containers.JBIterable
import com.intellij.util.containers.TreeTraversal
import com.intellij.util.text.ImmutableCharSequence

/**
 * Builds a prompt context for inline completion within a token budget: language collectors expand
 * PSI elements into a ContextBuilder, and the completion placeholder is inserted once, at the
 * completion offset.
 */
class InlineCompletionContextBuilder(
  tokenizer: Tokenizer,
  val completionElement: PsiElement,
  val completionOffset: Int,
  val completionPlaceholder: String,
  val maxTokens: Int,
  val processor: InlineCompletionLanguageContextCollector.Processor
) {
  private val contextBuilder = ContextBuilder(tokenizer, ::expand)
  /**
   * Set once a wrapped builder reports the placeholder was inserted; from then on every expansion
   * gets offset -1, so the placeholder appears at most once.
   */
  private var placeholderAdded = false
  var contextLimitExceeded: Boolean = false
    private set

  fun insert(e: PsiElement?) {
    contextBuilder.insert(e)
  }

  private fun expand(e: PsiElement, builder: ContextBuilder.ExpansionBuilderEx) {
    // After the limit is hit, every later expansion is skipped, so the context stays as it was at
    // that point.
    if (contextLimitExceeded) return
    expandImpl(e, builder)
    // Checks the tokens already committed plus the tokens of this expansion, e.g. 900 + 200
    // against a maxTokens of 1000 goes over, so the whole expansion is dropped, not trimmed.
    if (contextBuilder.getTokenCount() + builder.getTokenCount() > maxTokens) {
      // already exceeded the context limit, stop expanding
      contextLimitExceeded = true
      builder.clear()
    } else {
      // Only the elements of a kept expansion are passed on to the processor for further
      // expansion.
      builder.getAddedElements().forEach { processor.enqueue(it) }
    }
  }

  private fun expandImpl(e: PsiElement, builder: ContextBuilder.ExpansionBuilderEx) {
    val collector = collectorFor(e) ?: return
    // Offset -1 tells the wrapper not to place the placeholder in this element.
    val wrappedBuilder = InlineCompletionExpansionBuilder(builder, completionPlaceholder, e,
                                                          if (placeholderAdded || !e.intersectsCompletionOffset()) -1
                                                          else completionOffset)
    collector.expandLevel(e, wrappedBuilder, processor)
    wrappedBuilder.finish()
    placeholderAdded = placeholderAdded || wrappedBuilder.placeholderAdded
  }

  /**
   * True when the element contains the completion element or its text range covers the completion
   * offset.
   */
  private fun PsiElement.intersectsCompletionOffset() =
    isAncestor(completionElement) || textRange.containsOffset(completionOffset)

  fun getResult(): ContextAndAttachment? {
    val file = completionElement.containingFile
    val attachedFiles = contextBuilder.getFiles().filter { it != file }.toList()

    // Returns null if no placeholder node made it into the context.
    contextBuilder.traverse().firstOrNull { it.attributes[PLACEHOLDER] == true } ?: return null

    return ContextAndAttachment(
      asCompletionPointSnippet(file!!),
      attachedFiles.map(::asSnippet),
      PromptCacheIdentity.create(file, completionOffset, attachedFiles.toList())
    )
  }

  private fun asCompletionPointSnippet(file: PsiFile): CompletionPointSnippet {
    // Splits the file's leaves around placeholder nodes; the placeholder group filters to empty
    // text, so it maps to null, as does any empty prefix or suffix.
    val lines = contextBuilder.traverse(file).traverse(TreeTraversal.LEAVES_DFS)
      .split(JBIterable.Split.AROUND) { it.attributes[PLACEHOLDER] == true }
      .map { it -> asText(it.filter { it.attributes[PLACEHOLDER] != true }).let { text -> text.takeIf { text.isNotEmpty() } } }
      .toList()

    // For [prefix, null, suffix] the index is 1; for an empty prefix, [null, null, suffix] gives
    // 0, which is moved to 1.
    val adjustedIndex = lines.indexOf(null)
      .let { index -> if (index == 0 && lines.size > 2) 1 else index } // an empty prefix is also null, the placeholder part follows it

    return CompletionPointSnippet(
      prefix = lines.getOrNull(adjustedIndex - 1) ?: "",
      suffix = lines.getOrNull(adjustedIndex + 1) ?: "",
      placeholder = completionPlaceholder,
      language = InlineCompletionLanguageContextCollector.getLanguageId(file),
      fileName = file.name
    )
  }

  private fun asSnippet(file: PsiFile): Snippet {
    val tree = contextBuilder.traverse(file)
    return Snippet(
      code = asText(tree.traverse(TreeTraversal.LEAVES_DFS)),
      language = InlineCompletionLanguageContextCollector.getLanguageId(file),
      fileName = file.name
    )
  }

  /**
   * Joins only leaf texts, in traversal order.
   */
  private fun asText(nodes: JBIterable<ContextBuilder.ContextNode>): CharSequence {
    var text: ImmutableCharSequence = ContextBuilder.emptyStr
    for (node in nodes) if (node.isLeaf) text = text.concat(node.text)
    return text
  }

  /**
   * Lets the collector start from the completion element itself.
   */
  fun processCompletionElement() {
    collectorFor(completionElement)?.start(completionElement, processor)
  }

  private fun collectorFor(e: PsiElement): InlineCompletionLanguageContextCollector? {
    return InlineCompletionLanguageContextCollector.collectorFor(e)
  }
}
