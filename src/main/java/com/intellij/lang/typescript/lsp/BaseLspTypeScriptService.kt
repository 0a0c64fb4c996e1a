/*
 * Adapts an LSP server, looked up by its support-provider class, to the TypeScriptService contract
 * so completion, quick info and highlighting requests are answered by that server. Every request
 * first calls getServer, which takes the first server the LspServerManager holds for the provider
 * and triggers the one-time first-start report through lazyInit. The private helpers run the
 * request against the LspServerImpl synchronously and wrap the result in an already-completed
 * future. The caller's fallback applies when there is no server, or when the server is not an
 * LspServerImpl. Subclasses supply the quick-info conversion and may override prefix.
 */
package com.intellij.lang.typescript.lsp

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.lang.javascript.psi.JSFunctionType
import com.intellij.lang.javascript.service.JSLanguageServiceUsagesCollector
import com.intellij.lang.parameterInfo.CreateParameterInfoContext
import com.intellij.lang.typescript.compiler.TypeScriptCompilerService
import com.intellij.lang.typescript.compiler.TypeScriptService
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceUtil
import com.intellij.lang.typescript.compiler.languageService.TypeScriptMessageBus
import com.intellij.lang.typescript.compiler.languageService.ide.decorateTypeScriptServiceLookupElement
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptQuickInfoResponse
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lsp.api.LspServer
import com.intellij.platform.lsp.api.LspServerManager
import com.intellij.platform.lsp.api.LspServerSupportProvider
import com.intellij.platform.lsp.api.customization.LspCompletionSupport
import com.intellij.platform.lsp.impl.LspServerImpl
import com.intellij.platform.lsp.impl.completion.processCompletionItemsImpl
import com.intellij.platform.lsp.impl.highlighting.DiagnosticAndQuickFixes
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.text.SemVer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future
import java.util.stream.Stream
import org.eclipse.lsp4j.MarkupContent

abstract class BaseLspTypeScriptService(
  protected val project: Project,
  private val providerClass: Class<out LspServerSupportProvider>,
) : TypeScriptService, Disposable {
  /**
   * Shared by every LspCompletionEntry this service creates, both the initial entries and the
   * resolved ones.
   */
  private val internalCompletionSupport = LspCompletionSupport()

  // Resolving the delegate reports the first service start once; the returned function does nothing
  val lazyInit: () -> Unit by lazy {
    JSLanguageServiceUsagesCollector.triggerServiceFirstStart(project, javaClass)
    return@lazy {}
  }

  /**
   * Defaults to name and is passed to each LspAnnotationError built in createAnnotationError.
   */
  open val prefix: String
    get() = name

  /**
   * Returns null without running action when there is no server or it is not an LspServerImpl.
   */
  protected inline fun <T> withServer(action: (LspServerImpl) -> T): T? =
    (getServer() as? LspServerImpl)?.let { server ->
      action(server)
    }

  /**
   * Runs action on the calling thread and wraps its result in a completed future, so the future is
   * never pending. A null from action, or no usable server, yields null instead of a future.
   */
  private inline fun <T> withServerAndCompletedFuture(action: (LspServerImpl) -> T?): CompletableFuture<T>? =
    (getServer() as? LspServerImpl)?.let { server ->
      action(server)
    }?.let { result ->
      CompletableFuture.completedFuture(result)
    }

  /**
   * Null unless the server's descriptor is a JSFrameworkLspServerDescriptor.
   */
  override fun getServiceVersion(): SemVer? = (getServer()?.descriptor as? JSFrameworkLspServerDescriptor)?.getVersion()

  /**
   * Only the first server is used if the provider has several; each successful lookup calls
   * lazyInit, but the report behind it fires only the first time.
   */
  fun getServer(): LspServer? =
    LspServerManager.getInstance(project).getServersForProvider(providerClass).firstOrNull()?.also {
      lazyInit()
    }

  override fun isDisabledByContext(context: VirtualFile): Boolean = false

  /**
   * A malfunctioned server still counts as created; with no server the answer is false.
   */
  override fun isServiceCreated(): Boolean =
    withServer {
      it.isRunning || it.isMalfunctioned
    } ?: false

  override fun showStatusBar(): Boolean =
    withServer { it.isRunning } ?: false

  /**
   * Null when there is no server; a server that is neither running nor malfunctioned shows "...".
   */
  override val statusText: String? get() =
    withServer {
      when {
        // For example, name "X" with version 2.0.0 gives "X 2.0.0"; a missing version gives just
        // "X".
        it.isRunning -> serviceVersion?.let { version -> "$name $version" } ?: name
        it.isMalfunctioned -> "$name ⚠"
        else -> "..."
      }
    }

  override fun restart(recreateToolWindow: Boolean) {
    // After the restart request, the message bus notification tells TypeScript listeners that
    // service state changed.
    LspServerManager.getInstance(project).stopAndRestartIfNeeded(providerClass)
    TypeScriptMessageBus.get(project).changed()
  }

  override fun openEditor(file: VirtualFile) {
  }

  override fun closeLastEditor(file: VirtualFile) {
  }

  override fun getCompletionMergeStrategy(parameters: CompletionParameters, file: PsiFile, context: PsiElement): TypeScriptService.CompletionMergeStrategy =
    TypeScriptLanguageServiceUtil.getCompletionMergeStrategy(parameters, file, context)

  override fun getCompletionItems(
    virtualFile: VirtualFile,
    document: Document,
    offset: Int,
    parameters: CompletionParameters,
  ): Future<MutableList<TypeScriptService.CompletionEntry>>? =
    withServerAndCompletedFuture {
      // Each raw server item is kept inside an LspCompletionEntry so getDetailedCompletionItems
      // can later resolve it.
      it.requestExecutor.getCompletionItems(virtualFile, offset, parameters.isAutoPopup).mapTo(ArrayList<TypeScriptService.CompletionEntry>()) { item ->
        LspCompletionEntry(
          internalCompletionSupport,
          parameters,
          item
        )
      }
    }


  override fun getDetailedCompletionItems(
    virtualFile: VirtualFile,
    items: MutableList<out TypeScriptService.CompletionEntry>,
    document: Document,
    positionInFileOffset: Int,
  ): Future<MutableList<TypeScriptService.CompletionEntry>>? =
    withServerAndCompletedFuture {
      items.mapTo(ArrayList<TypeScriptService.CompletionEntry>()) { entry ->
        val lspEntry = entry as LspCompletionEntry
        LspCompletionEntry(
          internalCompletionSupport,
          lspEntry.parameters,
          it.requestExecutor.getResolvedCompletionItem(lspEntry.item)
        )
      }
    }

  override fun processCompletionEntries(
    document: Document,
    offset: Int,
    resultSet: CompletionResultSet,
    completionEntries: List<TypeScriptService.CompletionEntry>,
  ) {
    withServer {
      // Adds nothing to resultSet when there is no server; each lookup element the platform
      // creates is decorated as a TypeScript-service element.
      processCompletionItemsImpl(it, document, offset, resultSet, completionEntries) {
        decorateTypeScriptServiceLookupElement(it.createLookupElement())
      }
    }
  }

  override fun getNavigationFor(document: Document, sourceElement: PsiElement): Array<PsiElement> = arrayOf()

  override fun getSignatureHelp(file: PsiFile, context: CreateParameterInfoContext): Future<Stream<JSFunctionType>>? = null

  override fun getQuickInfoAt(usageElement: PsiElement, originalFile: VirtualFile): CompletableFuture<TypeScriptQuickInfoResponse> =
    withServerAndCompletedFuture {
      // Each early null, like a missing server, ends as a completed future holding null.
      val file = usageElement.containingFile.virtualFile ?: return@withServerAndCompletedFuture null
      // The hover offset is taken at the start of the adjusted identifier rather than at
      // usageElement itself.
      val identifier = TypeScriptCompilerService.adjustIntoIdentifier(usageElement)
      val offset = identifier.textRange?.startOffset ?: return@withServerAndCompletedFuture null
      val hoverInfo = it.requestExecutor.getHoverInformation(file, offset) ?: return@withServerAndCompletedFuture null
      createQuickInfoResponse(hoverInfo.markupContent)
    } ?: CompletableFuture.completedFuture(null)

  protected abstract fun createQuickInfoResponse(markupContent: MarkupContent): TypeScriptQuickInfoResponse

  override fun highlight(file: PsiFile): CompletableFuture<List<JSAnnotationError>>? {
    // A true result from saving changed configs skips highlighting and returns null, not an empty
    // list.
    if (TypeScriptLanguageServiceUtil.saveChangedConfigs(file)) {
      return null
    }
    return withServerAndCompletedFuture {
      val virtualFile = file.virtualFile
      it.getDiagnosticsAndQuickFixes(virtualFile).map { createAnnotationError(it, virtualFile) }
    } ?: CompletableFuture.completedFuture(emptyList())
  }

  private fun createAnnotationError(diagnosticAndQuickFixes: DiagnosticAndQuickFixes, virtualFile: VirtualFile): LspAnnotationError {
    // Errors carry the file's canonical path and this service's prefix.
    return LspAnnotationError(project, diagnosticAndQuickFixes, virtualFile.canonicalPath, prefix)
  }

  override fun dispose() {
  }
}
