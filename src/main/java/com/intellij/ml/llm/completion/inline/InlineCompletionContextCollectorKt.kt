/*
 * Supplies registry-backed limits for the context collector and an entry point that runs a full
 * collection from a PSI element. Private helpers expand a queue element or reference into the PSI
 * elements it resolves to.
 */
@file:JvmName("InlineCompletionContextCollectorKt")

package com.intellij.ml.llm.completion.inline

import com.intellij.ml.llm.core.tokenizer.Tokenizer
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiPolyVariantReference
import com.intellij.psi.PsiReference

/**
 * Read on every access, so registry changes apply at the next check. Example: a configured depth
 * of 2 gives MAX_LEVEL 3.
 */
internal val MAX_LEVEL
    get() = Registry.intValue("llm.chat.context.dependencies.depth") + 1

internal val MAX_TOKENS: Int
    get() = Registry.intValue("llm.chat.context.code.items.token.limit")

fun PsiElement.collectAndDump(
    offset: Int, placeholder: String, tokenizer: Tokenizer, priorityProvider: (suspend (String) -> Double)?
): ContextAndAttachment? {
    val collector = InlineCompletionContextCollector(this, offset, placeholder, tokenizer, priorityProvider)
    val res = collector.collectAll()
    // A null result is only logged, and the caller still receives null.
    if (res == null) {
        logger.warn("No placeholder in context")
    }
    return res
}

private inline fun QueueElement.forEachPsiElement(action: (QueueElement.PsiQueueElement) -> Unit) {
    when (this) {
        is QueueElement.PsiQueueElement -> {
            action(this)
        }
        is QueueElement.RefQueueElement -> {
            // A reference expands to one PsiQueueElement per resolved target, resolving the same
            // way processElement does.
            this.ref.forEachPsiElement { action(QueueElement.PsiQueueElement(it)) }
        }
    }
}

private inline fun PsiReference.forEachPsiElement(action: (PsiElement) -> Unit) {
    if (this is PsiPolyVariantReference) {
        // Variants without an element are skipped. false is passed as multiResolve's
        // incompleteCode flag.
        this.multiResolve(false).forEach { it.element?.let(action) }
    } else {
        this.resolve()?.let(action)
    }
}
