/*
 * Connects the IDE's Flow service operations (go to definition, type lookup, completion,
 * highlighting) to an LSP server that it reaches through the executor's protocol connector. Each
 * query goes through submitQuery. That method puts a closure on the executor queue, then waits
 * first for the queued task and then for the server's future, and both waits share one time
 * budget. Definition and hover answers are stored per project until PSI changes. The opened-files
 * tracker and the highlighting cache belong to the connector, so they are null until an executor
 * with a FlowJSLanguageServerConnector exists.
 */
package com.intellij.lang.javascript.flow.lsp

import com.intellij.codeInsight.completion.CompletionInitializationContext
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.flow.FlowJSServerManager
import com.intellij.lang.javascript.flow.FlowJSServerService
import com.intellij.lang.javascript.flow.FlowJSSettingsManager
import com.intellij.lang.javascript.flow.flowconfig.FlowJSConfig
import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.service.JSHighlightingInfoBuilder
import com.intellij.lang.javascript.service.JSLanguageServiceExecutorImpl
import com.intellij.lang.javascript.service.JSLanguageServiceUtil
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileEvent
import com.intellij.openapi.vfs.VirtualFileListener
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.util.Alarm
import com.intellij.util.PathUtil
import com.intellij.util.SingleAlarm
import com.intellij.util.concurrency.AppExecutorUtil
import com.intellij.util.concurrency.annotations.RequiresEdt

import java.io.File
import java.net.URI
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

import org.eclipse.lsp4j.DefinitionParams
import org.eclipse.lsp4j.HoverParams
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.TextDocumentIdentifier
import org.eclipse.lsp4j.services.LanguageServer

/**
 * Delay in milliseconds between a save request and the alarm's run.
 */
private const val SAVE_DELAY = 2000

const val LANGUAGE_ID = "javascript"

fun getPositionByOffset(document: Document, offset: Int) = document.getLineNumber(offset).let { lineNumber ->
  Position(lineNumber, offset - document.getLineStartOffset(lineNumber))
}

fun toURI(file: VirtualFile): String = canonicalizePath(file.path).let {
  "file://" + if (it.startsWith("/")) it else "/$it"
}

fun canonicalizePath(uri: String): String = PathUtil.driveLetterToLowerCase(uri.replace('\\', '/'))

/**
 * The reverse direction. File(URI) throws IllegalArgumentException unless the URI is an absolute
 * "file" URI.
 */
fun toPath(uri: String): String = File(URI(uri)).normalize().path

class FlowJSLspService(
  config: FlowJSConfig,
  project: Project,
) : FlowJSServerService(config, project) {
  /**
   * One reporter is shared by the executor built in createLanguageServiceQueue and by highlight
   * logging.
   */
  private val myReporter = createDefaultReporter()

  /**
   * Runs on the Swing thread SAVE_DELAY ms after a request and is disposed along with this
   * service. saveFiles is skipped when nothing unsaved is found.
   */
  private val saveAlarm = SingleAlarm(Runnable {
    val toSave = getUnsavedFlowDocuments(myProject, null)
    if (toSave.isNotEmpty()) {
      saveFiles(toSave)
    }
  }, SAVE_DELAY, Alarm.ThreadToUse.SWING_THREAD, this)

  /**
   * Returns null when no process exists yet or when its protocol is some other type.
   */
  private fun getLanguageServerConnector(): FlowJSLanguageServerConnector? {
    val executor = process as? JSLanguageServiceExecutorImpl
    return executor?.protocol as? FlowJSLanguageServerConnector
  }

  /**
   * Resolved again on every access, so after a restart it points at the new connector.
   */
  val languageServer: LanguageServer?
    get() = getLanguageServerConnector()?.server

  private val highlightingCache: FlowJSHighlightingCache?
    get() = getLanguageServerConnector()?.myHighlightingCache

  private val openedFilesTracker: FlowJSOpenedFilesTracker?
    get() = getLanguageServerConnector()?.myOpenedFilesTracker

  /**
   * Returns without action when the project check fails or the service has not started. Otherwise
   * the tracker queues didOpen.
   */
  override fun openEditor(file: VirtualFile) {
    if (!TypeScriptLanguageServiceUtil.checkProject(myProject)) return

    if (!isServiceStarted) return

    openedFilesTracker?.openEditor(file, this, process as? JSLanguageServiceExecutorImpl)
  }

  @RequiresEdt
  override fun closeLastEditor(file: VirtualFile) {
    // There is no started check here; a null tracker (no connector) means nothing happens.
    openedFilesTracker?.closeLastEditor(file, languageServer, process as? JSLanguageServiceExecutorImpl)
  }

  /**
   * Exists only to anchor the cached query map.
   */
  private val queryCacheHolder: UserDataHolder = UserDataHolderBase()

  /**
   * The map is rebuilt whenever the PSI modification count changes, or when the
   * EverChangedAfterTimeoutTracker built with 1000 reports a change. Keys are matched by equals,
   * and definition and hover params share one map.
   */
  private fun <K, V> getFromCacheOrSubmitQuery(lspQueryParams: K, timeoutMillis: Long, lspQuery: (K) -> ((LanguageServer) -> CompletableFuture<V>)): V? {
    val cache: MutableMap<K, V> = CachedValuesManager
      .getManager(myProject)
      .getCachedValue(
        queryCacheHolder,
        { CachedValueProvider.Result(mutableMapOf(), PsiModificationTracker.MODIFICATION_COUNT, EverChangedAfterTimeoutTracker(1000)) })
    return cache.getOrPut(lspQueryParams) {
      // The `return null` leaves the whole function before getOrPut stores anything, so a
      // timed-out query is not cached and is tried again on the next call.
      submitQuery(timeoutMillis, lspQuery(lspQueryParams)) ?: return null
    }
  }

  /**
   * Two waits share one budget. With timeoutMillis 1000, if the queued task takes 300 ms, the
   * server's answer is awaited for at most 700 ms. If the queue alone uses 1000 ms or more, null
   * is returned without a second wait.
   */
  private fun <T> submitQuery(timeoutMillis: Long, lspQuery: (LanguageServer) -> CompletableFuture<T>): T? {
    val start = System.currentTimeMillis()

    val executor = process as? JSLanguageServiceExecutorImpl ?: return null
    val languageServer = (executor.protocol as? FlowJSLanguageServerConnector)?.server ?: return null
    // The closure only sends the request and returns its future; the answer is awaited below.
    val languageServiceFuture = executor.submit(null) { lspQuery(languageServer) }
    val lspQueryFuture = JSLanguageServiceUtil.awaitFuture(languageServiceFuture, timeoutMillis) ?: return null

    val afterGetLspQueryFuture = System.currentTimeMillis()
    if (afterGetLspQueryFuture - start >= timeoutMillis) return null

    return JSLanguageServiceUtil.awaitFuture(lspQueryFuture, timeoutMillis - (afterGetLspQueryFuture - start))
  }

  override fun getDefinitionOfElement(document: Document, element: PsiElement): PsiElement? {
    val file = element.containingFile
    val params = getPositionParams(file, document, element.textOffset)

    // Uses the left side of the Either, the list of Locations.
    val result = getFromCacheOrSubmitQuery(params, DEFINITION_TIMEOUT_MILLIS, FlowJSLspServiceGetDefinitionOfElementDefinitionClosure) ?: return null

    // Exactly one location is required; zero or several results give null.
    if (result.left.size != 1) return null
    val location = result.left[0]
    // A location whose URI does not resolve in the local file system gives null.
    val virtualFile = LocalFileSystem.getInstance().findFileByPath(VfsUtil.urlToPath(location.uri)) ?: return null
    return getElementByPosition(virtualFile, location.range.start.line, location.range.start.character)
  }

  /**
   * Module lookup is answered by the same definition query.
   */
  override fun findModuleOfElement(document: Document, element: PsiElement): PsiElement? {
    return getDefinitionOfElement(document, element)
  }

  override fun getTypeOfElement(element: JSElement): String? {
    val file = element.containingFile
    val document = PsiDocumentManager.getInstance(myProject).getDocument(file) ?: return null
    val params = getHoverParams(file, document, element.textOffset)

    // A missing document returns null earlier; the hover answer itself is cached per params.
    val hover = getFromCacheOrSubmitQuery(params, TYPEOF_TIMEOUT_MILLIS, FlowJSLspServiceGetTypeOfElementHoverClosure) ?: return null

    // Only the first marked-string entry is used. A plain string is returned as is, and a
    // MarkedString gives its value without the language.
    if (hover.contents.left.isEmpty()) return null
    val contents = hover.contents.left[0]
    return if (contents.isLeft) contents.left else contents.right.value
  }

  override fun beforeCompletion(context: CompletionInitializationContext) {}

  /**
   * Not cached: every call queries the server. Either a bare item list or a CompletionList is
   * accepted, and null gives an empty map. If labels repeat, associate keeps the last detail.
   */
  override fun getCompletionOfElement(originalFile: PsiFile, document: Document, parameters: CompletionParameters, text: String): Map<String, String> {
    val params = getPositionParams(originalFile, document, parameters.offset)

    val result = submitQuery(COMPLETION_TIMEOUT_MILLIS, FlowJSLspServiceGetCompletionOfElementEitherClosure(params))

    val items = result?.left ?: result?.right?.items ?: emptyList()

    return items.associate { it.label to it.detail }
  }

  /**
   * Also supplies the document and position for completion requests.
   */
  private fun getPositionParams(originalFile: PsiFile, document: Document, offset: Int): DefinitionParams {
    val file = originalFile.virtualFile
    val fileDocumentIdentifier = TextDocumentIdentifier(toURI(file))
    val position = getPositionByOffset(document, offset)
    return DefinitionParams(fileDocumentIdentifier, position)
  }

  private fun getHoverParams(originalFile: PsiFile, document: Document, offset: Int): HoverParams {
    val file = originalFile.virtualFile
    val fileDocumentIdentifier = TextDocumentIdentifier(toURI(file))
    val position = getPositionByOffset(document, offset)
    return HoverParams(fileDocumentIdentifier, position)
  }

  override fun getCoverageOfFile(originalFile: PsiFile): List<JSAnnotationError> = emptyList()

  /**
   * Reads diagnostics already held by the connector's cache and logs them. Returns null when there
   * is no connector, or when the cache itself returns null.
   */
  override fun highlight(file: PsiFile): CompletableFuture<List<JSAnnotationError>>? {
    val highlights = highlightingCache?.getHighlights(file) ?: return null
    myReporter.logCurrentErrors(file.virtualFile, highlights)
    return CompletableFuture.completedFuture(highlights)
  }

  /**
   * The connector is registered as a child of the executor, so it is disposed with it.
   */
  override fun createLanguageServiceQueue(): JSLanguageServiceExecutorImpl {
    val connector = FlowJSLanguageServerConnector(myProject, myConfig)
    val executor = JSLanguageServiceExecutorImpl(myProject, connector, myProcessConnector, myReporter)
    Disposer.register(executor, connector)

    // This first queued task announces the editors that were already open. Reading the open files
    // needs a read action.
    executor.submit(JavaScriptBundle.message("progress.text.initializing.opened.files")) {
      val openedFiles = ApplicationManager.getApplication().runReadAction(Computable {
        JSHighlightingInfoBuilder.getFilteredOpenedFiles(myProject, this::isAcceptable)
      })
      for (virtualFile in openedFiles.keys) {
        // Only files served by this service instance are opened.
        if (FlowJSServerManager.isServiceOfFile(virtualFile, this, myProject)) {
          openEditor(virtualFile)
        }
      }
    }

    // The listener is removed when the executor is disposed. Only changes caused by a save are
    // forwarded.
    VirtualFileManager.getInstance().addVirtualFileListener(object : VirtualFileListener {
      override fun contentsChanged(event: VirtualFileEvent) {
        if (event.isFromSave) {
          openedFilesTracker?.fileSaved(event.file, languageServer, process as? JSLanguageServiceExecutorImpl)
        }
      }
    }, executor)

    return executor
  }

  /**
   * Starts the Flow executable with "stop" in the config directory and does not wait for it. The
   * finally block runs super.dispose() even when no executable is set (the early return) or when
   * process creation throws.
   */
  override fun dispose() {
    try {
      val interpreterRef = FlowJSSettingsManager.getInstance(myProject).rawSettings.flowExecutable
      val executable = interpreterRef
      val commandLine = executable?.createCommandLine(myProject) ?: return
      commandLine.addParameter("stop")
      commandLine.setWorkDirectory(myConfig.configDirectory.path)
      commandLine.createProcess()
    }
    finally {
      super.dispose()
    }
  }

  /**
   * Has an effect only when auto-save is enabled in the Flow settings.
   */
  fun requestSave() {
    val autoSaveEnabled = FlowJSSettingsManager.isAutoSaveEnabled(myProject)
    if (autoSaveEnabled) {
      saveAlarm.request()
    }
  }

  override fun getServiceId(): String = "flow-lsp"

  override fun shutdown() {
    // Shuts the server down on the executor queue; if that work is not done or failed at 1500 ms, the
    // scheduled check below runs super.shutdown() on the EDT and cancels the pending future, so
    // teardown never waits on a hung server. Falls straight to super.shutdown() when no server or
    // executor exists.
    val languageServer = languageServer ?: return super.shutdown()
    val executor = process as? JSLanguageServiceExecutorImpl ?: return super.shutdown()

    val serverShutdownFuture = executor.submit(null) {
      // If the shutdown reply is not back within 1 s, get throws and the task fails before exit()
      // is sent. The scheduled check then treats the task as failed.
      languageServer.shutdown().get(1, TimeUnit.SECONDS)
      languageServer.exit()
      ApplicationManager.getApplication().invokeLater {
        super.shutdown()
      }
    }
    AppExecutorUtil.getAppScheduledExecutorService().schedule({
      // By this point the future has completed, so get() does not block; it only tells success
      // from failure.
      if (!serverShutdownFuture.isDone || runCatching { serverShutdownFuture.get() }.isFailure) {
        ApplicationManager.getApplication().invokeLater {
          super.shutdown()
        }
        serverShutdownFuture.cancel(true)
      }
    }, 1500, TimeUnit.MILLISECONDS)
  }
}
