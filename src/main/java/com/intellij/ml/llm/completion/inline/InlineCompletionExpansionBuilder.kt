package com.intellij.ml.llm.completion.inline

import com.intellij.openapi.util.Key
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.util.PsiTreeUtil
import kotlin.math.max
import kotlin.math.min

/**
 * Expansion builder that tracks the completion point while text and expandable elements are added, and inserts
 * [completionPlaceholder] at that point exactly once. In [withModifiedPsi] the completion point is followed through
 * the modification of the element.
 */
@Suppress("UnstableApiUsage")
class InlineCompletionExpansionBuilder(
  private val builder: ContextBuilder.ExpansionBuilderEx,
  private val completionPlaceholder: String,
  expElement: PsiElement,
  completionOffset: Int
) : InlineCompletionLanguageContextCollector.ExpansionBuilder {
  /**
   * The tracking builder is used only when the completion offset lies inside expElement; otherwise
   * text is passed through unchanged.
   */
  private var current: SimpleBuilder = create(expElement, completionOffset, false)
  var placeholderAdded: Boolean = false
    private set

  private open inner class SimpleBuilder {
    open fun addTextRaw(text: CharSequence, originalOffset: Int, attributes: Map<Key<*>, Any> = emptyMap()) {
      builder.add(text, attributes)
    }

    open fun addExpandable(element: PsiElement?, placeholder: CharSequence) {
      if (element != null) {
        builder.add(element, placeholder)
      }
    }
  }

  private fun create(expElement: PsiElement, completionOffset: Int, blockExpansions: Boolean): SimpleBuilder {
    return if (expElement.textRange.containsOffset(completionOffset)) {
      TrackingBuilder(expElement, completionOffset, blockExpansions)
    } else {
      SimpleBuilder()
    }
  }

  override fun addTextRaw(text: CharSequence, originalOffset: Int) {
    current.addTextRaw(text, originalOffset)
  }

  override fun addExpandable(element: PsiElement?, placeholder: CharSequence) {
    current.addExpandable(element, placeholder)
  }

  /**
   * Finds the leaf of [toModify] at [offset] and anchors trackers to it and to the leaves right after and before it.
   * The returned lambda gives the offset after modification from the first tracker that still resolves, or -1 if
   * none does.
   */
  private fun offsetTracker(toModify: PsiElement, offset: Int): () -> Int {
    // findElementAt takes an offset relative to toModify; if no leaf is found, the whole element
    // is tracked.
    val anchorTo = toModify.findElementAt(offset - toModify.textRange.startOffset) ?: toModify
    val tracker1 = anchorTo(anchorTo, offset, 0)
    val tracker2 = anchorTo(anchorTo, offset, 1)
    val tracker3 = anchorTo(anchorTo, offset, -1)

    return {
      // Tries the leaf itself first, then the next leaf, then the previous one, since modification
      // may replace the leaf under the offset.
      val res = tracker1?.let { it() } ?: tracker2?.let { it() } ?: tracker3?.let { it() }
      res ?: run {
        logger.warn("Pointer to completion point is destroyed by modification")
        -1
      }
    }
  }

  private tailrec fun step(element: PsiElement, steps: Int): PsiElement? {
    return when {
      steps < 0 -> step(PsiTreeUtil.prevLeaf(element) ?: return null, steps + 1)
      steps > 0 -> step(PsiTreeUtil.nextLeaf(element) ?: return null, steps - 1)
      else -> element
    }
  }

  /**
   * Returns a lambda that recomputes [offset] inside [element] after modification, using a pointer to the leaf
   * [steps] leaves away from [element].
   */
  private fun anchorTo(element: PsiElement?, offset: Int, steps: Int): (() -> Int?)? {
    if (element == null) return null
    val toStore = step(element, steps) ?: return null
    val innerOffset = offset - element.textRange.startOffset
    val text = element.text // text is immutable, we don't need to deepcopy
    return SmartPointerManager.getInstance(element.project).createSmartPsiElementPointer(toStore).let { pointer ->
      {
        // The stored pointer is on the neighbour leaf, so it is stepped back by -steps to reach
        // the leaf that held the offset.
        pointer.element?.let { step(it, -steps) }?.let { to ->
          val to1 = to.textRange.startOffset + innerOffset
          // The old relative offset may overshoot the changed element, so it is clamped into the
          // part that actually changed.
          to1.coerceIn(narrow(to, text))
        }
      }
    }
  }

  internal fun narrow(e: PsiElement, prevText: String): IntRange {
    /**
     * Text that is unchanged at both ends of the element is cut off, so the tracked position may only move inside
     * the changed middle part. E.g. for
     * method123 # before
     * method178 # after
     * the range is [7, 8] relative to the element start.
     * It's calculated by finding mismatch beginning and end.
     */
    val text = e.text
    // s is the first index from the start where old and new text differ; f is the index in the new
    // text just after the last difference counted from the end. When the change is an insertion at
    // a repeated run, f can fall below s, so the range takes min and max.
    val (s, f) = findMismatchFwd(text, 0, prevText, 0) to findMismatchBack(text, text.length, prevText, prevText.length)
    val offset = e.textRange.startOffset
    // When s == f, the range collapses to that single position.
    return if (s == f) ((offset + s)..(offset + s)) else (offset + min(s, f)) ..< (offset + max(s, f))
  }

  private fun findMismatchOffset(t1: String, o1: Int, t2: String, o2: Int, step: Int): Int {
    var s = 0
    while (true) {
      val c1 = t1.getOrNull(o1 + s)
      val c2 = t2.getOrNull(o2 + s)
      // A null c1 stops the scan at either end of t1; a null c2 always differs from a non-null c1,
      // so the scan also stops at the end of t2.
      if (c1 == null || c1 != c2) return s
      s += step
    }
  }

  private fun findMismatchFwd(t1: String, s1: Int, t2: String, s2: Int): Int = s1 + findMismatchOffset(t1, s1, t2, s2, +1)
  private fun findMismatchBack(t1: String, e1: Int, t2: String, e2: Int): Int = e1 + findMismatchOffset(t1, e1 - 1, t2, e2 - 1, -1)

  override fun withModifiedPsi(toModify: PsiElement, original: PsiElement, modify: () -> Unit, expand: () -> Unit) {
    // Both elements must still have the same length; any difference means toModify was changed
    // before this call.
    if (toModify.textRange.length != original.textRange.length) throw AssertionError("Element is already modified")
    val prev = current
    if (prev !is TrackingBuilder) {
      modify()
      expand()
      return
    }
    val completion = prev.completionOffset
    val completionLocal =
      completion.takeIf { it in original.textRange }?.let { it - original.textRange.startOffset + toModify.textRange.startOffset }
    val tracker = completionLocal?.let { offsetTracker(toModify, it) }
    modify()
    // A destroyed or absent tracker gives -1, so create() then builds a plain SimpleBuilder and no
    // placeholder is inserted inside the modified element.
    val newOffset = tracker?.let { it() } ?: -1
    // Text of the outer element up to original's start is flushed before the nested builder writes
    // anything.
    prev.advanceTracking(original.textRange.startOffset, true)

    // Nested builders block expansions; addExpandable throws inside a modified context.
    current = create(toModify, newOffset, true)
    try {
      expand()
    }
    finally {
      finish()
      current = prev
      // The flag is false, so the span covered by original is skipped in the outer element instead
      // of being emitted twice.
      prev.advanceTracking(original.textRange.endOffset, false)
    }
  }

  fun finish() {
    (current as? TrackingBuilder)?.finish()
  }

  private inner class TrackingBuilder(
    val expElement: PsiElement,
    val completionOffset: Int,
    val blockExpansions: Boolean

  ) : SimpleBuilder() {
    private var tracking: Int = expElement.textRange.startOffset

    override fun addTextRaw(text: CharSequence, originalOffset: Int, attributes: Map<Key<*>, Any>) {
      if (originalOffset == -1) {
        super.addTextRaw(text, originalOffset, attributes)
        return
      }
      // Text between the last tracked position and this chunk is handled first, so the placeholder
      // stays in source order.
      advanceTracking(originalOffset, true)
      val next = originalOffset + text.length
      if (intersectsCompletionPoint(originalOffset, next)) {
        addWithCompletionPoint(text, originalOffset, originalOffset, next, attributes)
      }
      else {
        super.addTextRaw(text, originalOffset, attributes)
      }
      advanceTracking(next, false)
    }

    /**
     * Both ends are inclusive, so a completion point at a chunk boundary is matched by the first
     * chunk that reaches it; placeholderAdded keeps it to one insertion in total.
     */
    private fun intersectsCompletionPoint(start: Int, end: Int): Boolean = start <= completionOffset && completionOffset <= end && !placeholderAdded

    private fun addWithCompletionPoint(
      text: CharSequence,
      textOffset: Int,
      startOffset: Int,
      endOffset: Int,
      attributes: Map<Key<*>, Any> = emptyMap()
    ) {
      placeholderAdded = true
      super.addTextRaw(text.subSequence(startOffset - textOffset, completionOffset - textOffset), startOffset, attributes)
      // The offset -1 marks text with no source position; addTextRaw passes such text straight
      // through without tracking.
      super.addTextRaw(completionPlaceholder, -1, attributes + (PLACEHOLDER to true))
      super.addTextRaw(text.subSequence(completionOffset - textOffset, endOffset - textOffset), completionOffset, attributes)
    }

    override fun addExpandable(element: PsiElement?, placeholder: CharSequence) {
      if (blockExpansions) throw AssertionError("Forbidden to add expandable in modified context")
      // Expandables advance tracking around their range without adding text, so the placeholder is
      // never put inside a collapsed element.
      element?.run { advanceTracking(textRange.startOffset, true) }
      super.addExpandable(element, placeholder)
      element?.run { advanceTracking(textRange.endOffset, false) }
    }

    fun finish() = advanceTracking(expElement.textRange.endOffset, true)

    fun advanceTracking(newOffset: Int, addText: Boolean) {
      // No backwards tracking is allowed
      if (newOffset < tracking) return

      // Gaps between added chunks are filled from the element text only while they contain the
      // completion point; otherwise the gap is just skipped.
      if (addText && intersectsCompletionPoint(tracking, newOffset)) {
        val text = expElement.text
        addWithCompletionPoint(text, expElement.textRange.startOffset, tracking, newOffset)
      }
      tracking = newOffset
    }
  }
}
