/*
 * Assembles the prompt instruction for documenting one element and publishes it through the shared
 * AtomicReference, so the caller reads the result after invoking this closure.
 */
package com.intellij.ml.llm.intentions.editor

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import java.util.concurrent.atomic.AtomicReference

internal class WriteDocumentationPromptBuilderBuildPromptClosure2(
    private val documentationTargetPointer: SmartPsiElementPointer<PsiElement>,
    private val instruction: AtomicReference<String?>,
    private val builder: WriteDocumentationPromptBuilder
) : () -> Unit? {
    override fun invoke(): Unit? {
        // If the pointer no longer resolves, this returns null and leaves the reference untouched.
        val documentationTarget = documentationTargetPointer.element ?: return null
        // The base text is chosen in order: a custom instruction, then the first provider yielding
        // a context instruction, then a fixed default.
        instruction.set(builder.llmSupport?.getCustomInstruction(documentationTarget)
            ?: builder.contextProviders.firstNotNullOfOrNull {
                builder.contextInstruction(it.from(documentationTarget))
            }
                    ?: "write documentation for given code")
        instruction.set(instruction.get() + ", do not return example code, do not use @author and @version tags")
        builder.llmSupport?.let { instruction.set(instruction.get() + ", ${it.docFormatInstruction}") }
        // Extra format guidance goes on its own line, only when non-empty.
        builder.llmSupport?.getDocumentationFormatInstruction(documentationTarget)?.takeIf { it.isNotEmpty() }
            ?.let { instruction.set(instruction.get() + "\n$it") }
        return Unit
    }
}
