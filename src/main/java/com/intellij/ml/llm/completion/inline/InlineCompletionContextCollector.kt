/*
 * Gathers code context around a completion point through a best-first walk over PSI elements and
 * references. The builder inserts each polled element and, acting through this Processor, hands
 * new elements and references back via enqueue. The queue ranks them using elementData, so an
 * entry must exist before an element is added. The shared level field holds the depth of the
 * element being processed. collectAll therefore runs processCompletionElement before polling, and
 * stops once the builder reports its context limit exceeded.
 */
package com.intellij.ml.llm.completion.inline

import com.intellij.ml.llm.core.tokenizer.Tokenizer
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.PsiPolyVariantReference
import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.descendants
import com.intellij.psi.util.isAncestor

@Suppress("UnstableApiUsage")
class InlineCompletionContextCollector(
    completionElement: PsiElement,
    override val completionOffset: Int,
    completionPlaceholder: String,
    override val tokenizer: Tokenizer,
    priorityProvider: (suspend (String) -> Double)?
) : InlineCompletionLanguageContextCollector.Processor {
    /**
     * Delegates to the builder, which received the constructor's element when it was created.
     */
    override val completionElement: PsiElement
        get() = builder.completionElement

    /**
     * Passes this collector as the processor, so the builder can call back into enqueue,
     * isAccessible and the other overrides here while it inserts elements.
     */
    private val builder = InlineCompletionContextBuilder(
        tokenizer,
        completionElement,
        completionOffset,
        completionPlaceholder,
        MAX_TOKENS,
        this
    )

    /**
     * Holds level, name and priority flag per element, and also records which elements are already
     * known, so an element enters the queue at most once.
     */
    private val elementData = HashMap<QueueElement, QueueElementData>()

    // High-priority elements get the lowest value; the rest are ranked by provider score and depth
    private val queue = SuspendingPriorityQueue<QueueElement, Double> { ref ->
        val data = elementData[ref]
        // Example: a provider scoring a name 0.5 at level 3 gives 0.5 + 0.6 = 1.1. Without a
        // provider the value is 3.0. An element with no entry ranks behind everything at
        // Double.MAX_VALUE.
        when {
            data == null -> Double.MAX_VALUE
            data.isHighPriorityElement -> -100.0
            priorityProvider != null -> {
                priorityProvider(data.name) + (0.2 * data.level)
            }
            else -> data.level.toDouble()
        }
    }

    /**
     * Depth of the element being processed. New entries get level + 1, and collectAll resets it to
     * 0 for the seed pass.
     */
    private var level = 0
    /**
     * Accepts every element until setupAccessFilter replaces it.
     */
    private var accessFilter: (PsiElement) -> Boolean = { true }

    /**
     * Example: with MAX_LEVEL 3, enqueueing works only while processing levels 0 to 2, so no entry
     * deeper than level 3 is created. MAX_LEVEL is read from the registry on each call.
     */
    private fun checkLimits(): Boolean {
        return level < MAX_LEVEL && !builder.contextLimitExceeded
    }

    override fun enqueue(ref: PsiReference?) {
        if (ref == null || !checkLimits()) {
            return
        }
        // The reference's source text is the name given to the priority provider.
        val name = ref.element.text
        val element = QueueElement.RefQueueElement(ref)
        enqueueElement(element, createElementData(name, isHighPriorityElement = false))
    }

    override fun enqueue(e: PsiElement?) {
        if (e == null || !checkLimits()) {
            return
        }
        // Takes the name of the nearest enclosing PsiNamedElement, counting e itself, so an
        // identifier inside a declaration ranks by the declaration's name. It falls back to the
        // raw text.
        val name = PsiTreeUtil.getContextOfType(e, PsiNamedElement::class.java, false)?.name ?: e.text
        // Elements that are the completion element or contain it get the fixed -100 priority.
        val isHighPriorityElement = e.isAncestor(completionElement, false)
        val element = QueueElement.PsiQueueElement(e)
        enqueueElement(element, createElementData(name, isHighPriorityElement))
    }

    private fun createElementData(name: String, isHighPriorityElement: Boolean): QueueElementData =
        QueueElementData(name, isHighPriorityElement, level + 1)

    /**
     * updateData returns the new object only when no entry existed. A duplicate is merged into the
     * existing data and is not queued again.
     */
    private fun enqueueElement(element: QueueElement, data: QueueElementData) {
        if (updateData(element, data) === data) {
            queue.add(element)
        }
    }

    private fun updateData(element: QueueElement, data: QueueElementData): QueueElementData {
        val currentData = elementData[element]
        if (currentData == null) {
            elementData[element] = data
        } else {
            currentData.update(data)
        }
        // Returns the stored entry, which enqueueElement compares by identity with its argument.
        return currentData ?: data
    }

    override fun setupAccessFilter(filter: (PsiElement) -> Boolean) {
        this.accessFilter = filter
    }

    override fun isAccessible(e: PsiElement): Boolean {
        return accessFilter(e)
    }

    /**
     * Returns null when the builder yields no result; collectAndDump logs that case as a missing
     * placeholder.
     */
    fun collectAll(): ContextAndAttachment? {
        // Elements enqueued by the seed pass therefore get level 1.
        level = 0
        builder.processCompletionElement()
        // The queue and priority provider are suspending, so the loop runs in a blocking scope
        // that still honours progress cancellation.
        runBlockingCancellable {
            var cur = queue.poll()
            while (cur != null) {
                processElement(cur)
                if (builder.contextLimitExceeded) {
                    break
                }
                cur = queue.poll()
            }
        }
        return builder.getResult()
    }

    /**
     * Sets level from the entry before inserting, so anything the builder enqueues during insert
     * is recorded one level deeper.
     */
    private fun processElement(cur: QueueElement) {
        val data = elementData[cur] ?: return
        when (cur) {
            is QueueElement.PsiQueueElement -> {
                level = updateData(cur, data).level
                builder.insert(cur.element)
                if (builder.contextLimitExceeded) {
                    return
                }
            }
            is QueueElement.RefQueueElement -> {
                val ref = cur.ref
                // The reference itself is never inserted. Each resolved target is stored under a
                // PsiQueueElement key that shares the reference's data, then inserted directly
                // without passing through the queue. Variants with no element are skipped.
                if (ref is PsiPolyVariantReference) {
                    ref.multiResolve(false).forEach { result ->
                        val target = result.element ?: return@forEach
                        val resolved = QueueElement.PsiQueueElement(target)
                        level = updateData(resolved, data).level
                        builder.insert(resolved.element)
                        if (builder.contextLimitExceeded) {
                            return
                        }
                    }
                } else {
                    // An unresolved single reference adds nothing.
                    val target = ref.resolve() ?: return
                    val resolved = QueueElement.PsiQueueElement(target)
                    level = updateData(resolved, data).level
                    builder.insert(resolved.element)
                    if (builder.contextLimitExceeded) {
                        return
                    }
                }
            }
        }
    }

    override fun enqueueAllReferencesUnder(e: PsiElement?) {
        if (e == null) {
            return
        }
        // The always-true predicate visits every subtree. Each reference still passes through
        // checkLimits, so nothing more is queued once the depth or context limit is hit.
        e.descendants { true }.forEach { descendant -> descendant.references.forEach { r -> this.enqueue(r) } }
    }
}
