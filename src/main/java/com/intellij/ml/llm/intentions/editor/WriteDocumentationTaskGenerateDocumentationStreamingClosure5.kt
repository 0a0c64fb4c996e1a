/*
 * Marks the start of documentation generation by resolving the task's target element from its
 * pointer, logging the start with the invoke state and the element's language, and returning the
 * activity paired with the element, which may be null.
 */
package com.intellij.ml.llm.intentions.editor

import com.intellij.ml.llm.core.statistics.CommonLoggerService
import com.intellij.ml.llm.core.statistics.CompositeStatisticsIdeActivity
import com.intellij.psi.PsiElement

internal class WriteDocumentationTaskGenerateDocumentationStreamingClosure5(private val task: WriteDocumentationTask) : () -> Pair<CompositeStatisticsIdeActivity, PsiElement?> {
    override fun invoke(): Pair<CompositeStatisticsIdeActivity, PsiElement?> {
        val node = task.documentationTargetPointer.element
        val activity = CommonLoggerService.getInstance()
          .logDocumentationGenerationStarted(task.project, task.invokeState, node, node?.language)
        return Pair<CompositeStatisticsIdeActivity, PsiElement?>(activity, node)
    }
}
