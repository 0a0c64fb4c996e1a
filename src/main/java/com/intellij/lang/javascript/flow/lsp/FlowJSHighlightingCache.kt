/*
 * Stores Flow diagnostics pushed by the language server and feeds them to editor highlighting.
 * publishDiagnostics hands each batch to the inherited pushSemanticErrors and then restarts
 * analysis for the affected file. The overridden getPathAndErrors turns a batch into a canonical
 * path plus annotation errors. getHighlights reads the stored errors for a file from myErrors
 * under that same canonical path and the SEMANTICS kind.
 */
package com.intellij.lang.javascript.flow.lsp

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.lang.javascript.flow.FlowJSAnnotationBuilder
import com.intellij.lang.javascript.flow.flowconfig.FlowJSConfig
import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.lang.javascript.service.JSAnnotationErrorsFilter
import com.intellij.lang.javascript.service.JSLanguageServiceProjectErrors
import com.intellij.lang.typescript.compiler.languageService.LanguageServiceInfo
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Pair
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import org.eclipse.lsp4j.PublishDiagnosticsParams

class FlowJSHighlightingCache(project: Project, private val config: FlowJSConfig, parentDisposable: Disposable) :
    JSLanguageServiceProjectErrors<PublishDiagnosticsParams?>(project, JSAnnotationErrorsFilter.KEEP_ALL) {
    /**
     * Registering with parentDisposable ties this cache's lifetime to its owner, and the project
     * context is set to the canonical Flow config directory.
     */
    init {
        Disposer.register(parentDisposable, this)
        setProjectContext(canonicalizePath(config.configDirectory.path), listOf())
    }

    fun publishDiagnostics(diagnostics: PublishDiagnosticsParams) {
        pushSemanticErrors(diagnostics, null)
        val filePath = toPath(diagnostics.uri)
        // The restart runs on a pooled thread under a read action because the file lookup needs
        // read access. If the path does not resolve to a PSI file, analysis of the whole project
        // is restarted instead.
        ApplicationManager.getApplication().executeOnPooledThread {
            ApplicationManager.getApplication().runReadAction {
                if (project.isDisposed) return@runReadAction
                LocalFileSystem.getInstance().findFileByPath(filePath)?.let { virtualFile ->
                    PsiManager.getInstance(project).findFile(virtualFile)
                }?.let { psiFile ->
                    DaemonCodeAnalyzer.getInstance(project).restart(psiFile)
                } ?: DaemonCodeAnalyzer.getInstance(project).restart()
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun getHighlights(file: PsiFile): List<JSAnnotationError> {
        // The key must use the same canonicalized path that getPathAndErrors stores, and a file
        // with no stored entry yields an empty list.
        return myErrors[Pair(canonicalizePath(file.virtualFile.path), JSLanguageServiceProjectErrors.ServiceError.SEMANTICS)] as List<JSAnnotationError>? ?: emptyList()
    }

    override fun getPathAndErrors(
        diagnostics: PublishDiagnosticsParams,
        languageServiceInfo: LanguageServiceInfo?
    ): Pair<String,List<JSAnnotationError>> {
        val filePath = toPath(diagnostics.uri)
        // Diagnostics for which the builder returns null are dropped, so the list can be shorter
        // than the server's.
        val errors = diagnostics.diagnostics.mapNotNull { error ->
            FlowJSAnnotationBuilder(filePath, config.configDirectory.path, false, LspErrorObject(filePath, error)).toAnnotationResult()
        }
        return Pair(canonicalizePath(filePath), errors)
    }
}
