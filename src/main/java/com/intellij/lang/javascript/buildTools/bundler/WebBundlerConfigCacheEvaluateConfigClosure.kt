/*
 * Prepares a bundler config file for evaluation inside a write action, then either records an
 * empty up-to-date config or starts asynchronous evaluation. Nothing happens when the file is
 * invalid or the project is disposed. If the problem solver reports syntax errors in the file, an
 * empty config is stored in the cache for this context. Otherwise a future is published into the
 * shared reference. That future runs the cache's evaluator on the cache's executor, so the caller
 * can wait on it.
 */
package com.intellij.lang.javascript.buildTools.bundler

import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.problems.WolfTheProblemSolver
import com.intellij.psi.PsiDocumentManager
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicReference

internal class WebBundlerConfigCacheEvaluateConfigClosure(private val context: WebBundlerConfigEvaluationContext,
                                                          private val cache: WebBundlerConfigCache,
                                                          private val document: Document,
                                                          private val fileDocumentManager: FileDocumentManager,
                                                          private val future: AtomicReference<CompletableFuture<WebBundlerConfigChange>?>
) : () -> Unit {
  override fun invoke() {
    runWriteAction {
      // Returning early leaves the shared future reference untouched, so it keeps whatever it held
      // before.
      if (!context.file.isValid || cache.project.isDisposed) return@runWriteAction
      val psiDocumentManager = PsiDocumentManager.getInstance(cache.project)
      // the evaluator reads the config from disk, so pending edits are committed and saved first
      if (psiDocumentManager.isUncommited(document) || fileDocumentManager.isDocumentUnsaved(document)) {
        psiDocumentManager.commitDocument(document)
        fileDocumentManager.saveDocument(document)
      }
      if (WolfTheProblemSolver.getInstance(cache.project).hasSyntaxErrors(context.file)) {
        // No future is set on this branch, so the empty config goes straight into the cache
        // without evaluation.
        cache.configs[context] = WebBundlerStampedConfig.createEmptyUpToDateConfig(context)
      }
      else {
        // Only the scheduling happens under the write action; the evaluator itself runs later on
        // the executor thread.
        future.set(CompletableFuture.supplyAsync({ cache.runConfigEvaluator(context) }, cache.executor))
      }
    }
  }
}
