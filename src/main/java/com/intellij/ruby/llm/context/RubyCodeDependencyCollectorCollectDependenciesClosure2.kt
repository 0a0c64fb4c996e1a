/*
 * Wraps the usage-example search as a suspend function over a coroutine scope. Invoking it opens a
 * background progress for the project and runs
 * RubyCodeDependencyCollectorCollectDependenciesClosure2x1x1 inside it, under a raw progress
 * reporter. The project, method element, shared AtomicReference, collector and location are all
 * passed on to that inner step, and this class reads none of them.
 */
package com.intellij.ruby.llm.context

import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.chat.context.traverser.ChatAttachmentWithSourcePosition
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.platform.util.progress.withRawProgressReporter
import com.intellij.psi.PsiElement
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicReference

// Searches for usage examples under a cancellable background progress.
internal class RubyCodeDependencyCollectorCollectDependenciesClosure2(
    private val project: Project,
    private val mainMethodElement: PsiElement,
    private val usageAttachments: AtomicReference<List<ChatAttachmentWithSourcePosition>?>,
    private val collector: RubyCodeDependencyCollector,
    private val location: ChatAttachmentWithSourcePosition
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        // The third argument, true, makes the background progress cancellable, so the user can
        // stop the search.
        withBackgroundProgress(
            project,
            LLMBundle.message("code.context.collector.progress.searching.for.usage.examples.title"),
            true
        ) {
            // withRawProgressReporter gives the inner step a raw reporter for fraction and text
            // updates inside this progress.
            withRawProgressReporter(
                RubyCodeDependencyCollectorCollectDependenciesClosure2x1x1(
                    project,
                    mainMethodElement,
                    usageAttachments,
                    collector,
                    location
                )
            )
        }
    }
}
