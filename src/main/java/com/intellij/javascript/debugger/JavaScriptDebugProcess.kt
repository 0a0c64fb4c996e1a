package com.intellij.javascript.debugger

import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionResult
import com.intellij.execution.console.ConsoleExecuteAction
import com.intellij.execution.console.ConsoleHistoryController
import com.intellij.execution.console.LanguageConsoleBuilder
import com.intellij.execution.console.LanguageConsoleImpl
import com.intellij.execution.console.LanguageConsoleView
import com.intellij.execution.filters.TextConsoleBuilderFactory
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.ide.plugins.IdeaPluginDescriptor
import com.intellij.ide.plugins.IdeaPluginDescriptorImpl
import com.intellij.javascript.debugger.actions.ToggleExceptionBreakpointAction
import com.intellij.javascript.debugger.breakpoints.JSLineBreakpointHandler
import com.intellij.javascript.debugger.breakpoints.JSLineBreakpointHandlerBase
import com.intellij.javascript.debugger.breakpoints.JSSourceMapOnlyBreakpointHandler
import com.intellij.javascript.debugger.breakpoints.JavaScriptBreakpointType
import com.intellij.javascript.debugger.console.ConsoleHtmlPanelProvider
import com.intellij.javascript.debugger.console.ConsolePrinter
import com.intellij.javascript.debugger.console.ConsolePrinterImpl
import com.intellij.javascript.debugger.console.ConsolePrinterSettings
import com.intellij.javascript.debugger.console.JavaScriptDebuggerConsoleExecuteActionHandler
import com.intellij.javascript.debugger.console.WebConsoleHistoryView
import com.intellij.javascript.debugger.console.WebConsoleView
import com.intellij.javascript.debugger.console.WebConsoleViewSettings
import com.intellij.javascript.debugger.console.legacy.EditorConsoleGutterProvider
import com.intellij.javascript.debugger.console.legacy.JSConsoleView
import com.intellij.javascript.debugger.console.legacy.LegacyConsolePrinter
import com.intellij.javascript.debugger.execution.RemoteUrlMappingBean
import com.intellij.javascript.debugger.locationResolving.JSLocationResolver
import com.intellij.javascript.debugger.scripts.SourceTabManager
import com.intellij.javascript.debugger.scripts.VmScriptFile
import com.intellij.javascript.debugger.scripts.createVmFile
import com.intellij.javascript.debugger.scripts.findRemoteFile
import com.intellij.javascript.debugger.settings.JavaScriptDebuggerSettings
import com.intellij.javascript.debugger.sourcemap.PreloadedSourceMapList
import com.intellij.javascript.debugger.sourcemap.SourceMapCollector
import com.intellij.javascript.debugger.sourcemap.canonicalizeUrl
import com.intellij.javascript.debugger.sourcemap.findMapping
import com.intellij.javascript.debugger.sourcemap.findSourceMap
import com.intellij.javascript.debugger.sourcemap.getRawLocations
import com.intellij.javascript.debugger.sourcemap.loadFile
import com.intellij.javascript.debugger.sourcemap.loadFromDataUri
import com.intellij.javascript.debugger.sourcemap.looksLikeInternalNodeScript
import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Anchor
import com.intellij.openapi.actionSystem.Constraints
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.application.runInEdt
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.IndexNotReadyException
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.util.Condition
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.NlsActions
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.impl.http.HttpVirtualFile
import com.intellij.openapi.vfs.impl.http.RemoteFileState
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.testFramework.LightVirtualFile
import com.intellij.ui.AppUIUtil
import com.intellij.ui.BrowserHyperlinkListener
import com.intellij.util.PathUtilRt
import com.intellij.util.SmartList
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.util.childScope
import com.intellij.util.containers.ConcurrentList
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.io.URLUtil
import com.intellij.util.io.socketConnection.ConnectionState
import com.intellij.util.io.socketConnection.ConnectionStatus
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebugSessionListener
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointHandler
import com.intellij.xdebugger.breakpoints.XBreakpointType
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.breakpoints.XLineBreakpointType
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import com.intellij.xdebugger.frame.XSuspendContext
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.intellij.xdebugger.impl.ui.DebuggerUIUtil
import com.intellij.xdebugger.stepping.XSmartStepIntoHandler
import com.intellij.xdebugger.ui.XDebugTabLayouter
import com.jetbrains.javascript.debugger.FileUrlMapper
import com.jetbrains.javascript.debugger.JavaScriptDebugAware
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.all
import org.jetbrains.concurrency.asPromise
import org.jetbrains.concurrency.nullPromise
import org.jetbrains.concurrency.rejectedPromise
import org.jetbrains.concurrency.resolvedPromise
import org.jetbrains.concurrency.thenAsyncAccept
import org.jetbrains.debugger.BreakpointTarget
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.DebugEventListener
import org.jetbrains.debugger.ExecutionStackView
import org.jetbrains.debugger.Location
import org.jetbrains.debugger.MultiVmDebugProcess
import org.jetbrains.debugger.RejectErrorReporter
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.ScriptDebuggerBundle
import org.jetbrains.debugger.ScriptDebuggerUrls
import org.jetbrains.debugger.ScriptRegExpBreakpointTarget
import org.jetbrains.debugger.SourceInfo
import org.jetbrains.debugger.StepAction
import org.jetbrains.debugger.SuspendContext
import org.jetbrains.debugger.SuspendContextView
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.connection.RemoteVmConnection
import org.jetbrains.debugger.connection.VmConnection
import org.jetbrains.debugger.sourcemap.SourceMap
import org.jetbrains.debugger.sourcemap.decodeSourceMapSafely
import org.jetbrains.debugger.values.FunctionValue
import org.jetbrains.debugger.values.Value
import org.jetbrains.io.LocalFileFinder
import org.jetbrains.wip.NodeWipVm
import org.jetbrains.wip.WipVm
import org.jetbrains.wip.org.jetbrains.wip.WipCssManager
import java.io.IOException
import java.io.OutputStream
import java.nio.file.Path
import java.nio.file.Paths
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import javax.swing.event.HyperlinkListener

internal val LOG = Logger.getInstance(JavaScriptDebugProcess::class.java)

/**
 * Overridable methods are called while this constructor runs: createLineBreakpointManager,
 * configureConsolePrinter and createDebuggerViewSupport. Subclass overrides therefore run before
 * the subclass's own fields are initialized.
 */
@Suppress("LeakingThis")
abstract class JavaScriptDebugProcess<C : VmConnection<*>>(
  session: XDebugSession,
  finder: DebuggableFileFinder,
  val connection: C,
  protected val executionResult: ExecutionResult? = null,
) : XDebugProcess(session), MultiVmDebugProcess, Disposable {

  @Volatile
  var lastStep: StepAction? = null

  @Volatile
  protected var lastCallFrame: CallFrame? = null

  @Volatile
  protected var isForceStep: Boolean = false

  @Volatile
  protected var disableDoNotStepIntoLibraries: Boolean = false

  private val urlToFileCache: ConcurrentMap<Url, VirtualFile> = ConcurrentHashMap()

  private val connectedListenerAdded = AtomicBoolean()
  private val breakpointsInitiated = AtomicBoolean()

  private val _breakpointHandlers: Array<XBreakpointHandler<*>> by lazy(LazyThreadSafetyMode.NONE) {
    createBreakpointHandlers()
  }

  private val childConnections: MutableList<VmConnection<*>> = ContainerUtil.createConcurrentList()

  internal val sourceTabManager = SourceTabManager(this)

  private val smartStepIntoState = SmartStepIntoState()

  protected val libraryPatterns: MutableList<Regex> = mutableListOf(
    Regex(".*/node_modules/.*"),
    Regex("http://.*/webpack/.*"),
    Regex(".*:///webpack/.*"),
  )

  protected val blackBoxedScripts: ConcurrentList<ScriptRanges> = ContainerUtil.createConcurrentList()
  protected var patternsUpdateNeeded: Boolean = false

  private val exceptionBreakpointHandler = ChromeExceptionBreakpointHandler(this)
  private val _smartStepIntoHandler = SmartStepHandler(session)
  private val _editorsProvider = JSDebuggerEditorsProvider()

  @Volatile
  private var isDisposed: Boolean = false

  open val valueMarkerProvider: V8ValueMarkerProvider? = null

  protected val lineBreakpointManager: JavaScriptLineBreakpointManager = this.createLineBreakpointManager()

  private var globalEvaluatorOrNull: GlobalEvaluator? = null

  protected val coroutineScope: CoroutineScope = JSDebuggerCoroutineScopeHolder.createChildScope(session.project)
  protected val consoleCoroutineScope: CoroutineScope = coroutineScope.childScope()

  protected val consolePrinter: ConsolePrinter = configureConsolePrinter().let {
    if (ConsoleHtmlPanelProvider.webConsoleAvailable)
      ConsolePrinterImpl(consoleCoroutineScope, this, it)
    else
      LegacyConsolePrinter(this, it)
  }

  val debuggerViewSupport: JavaScriptDebuggerViewSupport

  var elementsInspectorEnabled: Boolean = false

  var cssManager: WipCssManager? = null

  private var layouter: XDebugTabLayouter? = null

  private val urlToIsLibraryFile: ConcurrentHashMap<Url, Boolean> = ConcurrentHashMap()

  val preloadedSourceMaps: PreloadedSourceMapList = JSLocationResolver.getInstance().getPreloadedSourceMapList(this)

  open val isFilesOnlyInLocalFileSystem: Boolean = false

  @Volatile
  var scriptsCanBeReloaded: Boolean = false

  private val debugEventListener: DebugEventListener = MyDebugEventListener()

  private val firstLineBreakpointPatterns = SmartList<String>()

  private val suspendContextView = AtomicReference<JavaScriptSuspendContext>()

  protected open val returnValueManager = JSReturnValueManager()

  /** The value the function just stepped out of returned, shown in the paused frame's variables. */
  internal val lastReturnValue: Value?
    get() = returnValueManager.lastReturnValue

  val finder: JSCachingFileFinder = JSCachingFileFinder(finder)

  init {
    if (session is XDebugSessionImpl && executionResult is DefaultExecutionResult) {
      session.addRestartActions(*executionResult.restartActions)
    }

    connection.stateChanged(this::handleConnectionStateChanged)

    LOG.debug { "FileFinder: ${this.finder}" }

    connection.addDebugListener(debugEventListener)

    session.setPauseActionSupported(true)

    debuggerViewSupport = createDebuggerViewSupport()

    session.addSessionListener(object : XDebugSessionListener {
      // Switching to a frame on another thread's stack rebuilds the views.
      override fun stackFrameChanged() {
        this@JavaScriptDebugProcess.suspendContextView.get()?.let {
          if (it.setActiveThread(session.currentStackFrame)) {
            session.rebuildViews()
          }
        }
      }

      override fun sessionResumed() {
        this@JavaScriptDebugProcess.suspendContextView.get()?.let {
          // Resumes only the current thread. If others remain paused, the session shows one of
          // them again.
          it.resumeCurrentThread()
          if (it.hasPausedThreads()) {
            session.positionReached(it)
          }
        }
      }
    })

    this.finder.setFileMappings(JSLocationResolver.getInstance().getFileMappings(session))
  }

  // runs before the process is stopped
  var beforeStopAction: () -> Promise<*> = { nullPromise() }

  protected val realProcessHandler: ProcessHandler?
    get() = executionResult?.processHandler

  final override fun getSmartStepIntoHandler(): XSmartStepIntoHandler<*> = _smartStepIntoHandler

  final override fun getBreakpointHandlers(): Array<XBreakpointHandler<*>> = _breakpointHandlers

  final override fun getEditorsProvider(): XDebuggerEditorsProvider = _editorsProvider

  val vm: Vm?
    get() = connection.vm

  final override val mainVm: Vm?
    get() = connection.vm

  // Uses the VM of the selected execution stack, otherwise the main VM.
  final override val activeOrMainVm: Vm?
    get() = (session.suspendContext?.activeExecutionStack as? ExecutionStackView)?.suspendContext?.vm ?: mainVm

  protected open fun createLineBreakpointManager(): JavaScriptLineBreakpointManager = JavaScriptLineBreakpointManager(this)

  fun setLayouter(value: XDebugTabLayouter) {
    layouter = value
  }

  open fun isV8Inspector(): Boolean = mainVm is NodeWipVm

  protected open fun handleConnectionStateChanged(state: ConnectionState) {
    when (state.status) {
      ConnectionStatus.DISCONNECTED, ConnectionStatus.DETACHED -> {
        // When DETACHED and a real process exists, the process is detached instead of terminated
        // before the session stops.
        if (state.status == ConnectionStatus.DETACHED && realProcessHandler != null) {
          processHandler.detachProcess()
        }

        session.stop()
      }
      ConnectionStatus.CONNECTION_FAILED -> {
        session.reportMessage(state.message, MessageType.ERROR, BrowserHyperlinkListener.INSTANCE)
        session.stop()
      }
      else -> session.rebuildViews()
    }
  }

  private fun updateLastCallFrame(vm: Vm) {
    lastCallFrame = vm.suspendContextManager.context?.topFrame
  }

  final override fun checkCanPerformCommands(): Boolean = this.activeOrMainVm != null

  final override fun startStepOver(context: XSuspendContext?) {
    val vm = context.vm
    updateLastCallFrame(vm)
    continueVm(vm, StepAction.OVER)
  }

  val XSuspendContext?.vm: Vm
    get() = (this as? SuspendContextView)?.activeVm ?: mainVm!!

  final override fun startForceStepInto(context: XSuspendContext?) {
    // Blackboxing is off for this step. suspended() turns it back on after the step ends.
    isForceStep = true
    enableBlackboxing(false, context.vm)
    startStepInto(context)
  }

  final override fun startStepInto(context: XSuspendContext?) {
    val vm = context.vm
    updateLastCallFrame(vm)
    continueVm(vm, StepAction.IN)
  }

  final override fun startStepOut(context: XSuspendContext?) {
    val vm = context.vm
    updateLastCallFrame(vm)
    continueVm(vm, StepAction.OUT)
  }

  protected open fun isVmStepOutCorrect(): Boolean = true

  override fun resume(context: XSuspendContext?) {
    continueVm(context.vm, StepAction.CONTINUE)
  }

  open fun resume(vm: Vm) {
    continueVm(vm, StepAction.CONTINUE)
  }

  // CONTINUE with nothing paused does nothing and returns null. CONTINUE also clears the step
  // state and URL cache and turns blackboxing back on. Step actions are recorded in lastStep so
  // suspended() can repeat them.
  protected open fun continueVm(vm: Vm, stepAction: StepAction): Promise<*>? {
    val suspendContextManager = vm.suspendContextManager
    if (stepAction === StepAction.CONTINUE) {
      if (suspendContextManager.context == null) {
        return null
      }

      this.lastStep = null
      lastCallFrame = null
      urlToFileCache.clear()
      enableBlackboxing(true, vm)
    }
    else {
      this.lastStep = stepAction
    }
    return suspendContextManager.continueVm(stepAction)
  }

  protected open fun enableBlackboxing(state: Boolean, vm: Vm) {
    disableDoNotStepIntoLibraries = !state
  }

  protected fun setOverlay(context: SuspendContext<*>) {
    val mainVm = mainVm
    // The overlay is shown only for pauses in the main VM.
    if (context.vm == mainVm) {
      mainVm.suspendContextManager.setOverlayMessage(ScriptDebuggerBundle.message("notification.content.paused.in.debugger"))
    }
  }

  final override fun startPausing() {
    activeOrMainVm!!.suspendContextManager.suspend()
      .onError(RejectErrorReporter(session, ScriptDebuggerBundle.message("notification.content.cannot.pause")))
  }

  final override fun getCurrentStateMessage(): String = connection.state.message

  final override fun getCurrentStateHyperlinkListener(): HyperlinkListener? = connection.state.messageLinkListener

  override fun doGetProcessHandler(): ProcessHandler {
    // Without an execution result, this handler only reports termination or detach and has no
    // input stream. detachIsDefault is false, so stopping terminates.
    return executionResult?.processHandler ?: object : ProcessHandler() {
      override fun destroyProcessImpl() {
        notifyProcessTerminated(0)
      }

      override fun detachProcessImpl() {
        notifyProcessDetached()
      }

      override fun detachIsDefault(): Boolean = false

      override fun getProcessInput(): OutputStream? = null
    }
  }

  fun saveResolvedFile(url: Url, file: VirtualFile) {
    urlToFileCache.putIfAbsent(url, file)
  }

  open fun getLocationsForBreakpoint(breakpoint: XLineBreakpoint<*>): List<Location> {
    return getLocationsForBreakpoint(activeOrMainVm!!, breakpoint)
  }

  override fun isLibraryFrameFilterSupported(): Boolean = true

  /**
   * @return true if the VM is already connected
   */
  override fun checkCanInitBreakpoints(): Boolean {
    if (connection.state.status == ConnectionStatus.CONNECTED) {
      return true
    }

    // The listener is registered only once. breakpointsInitiated makes initBreakpoints run at most
    // once, even if the connection reaches CONNECTED again.
    if (connectedListenerAdded.compareAndSet(false, true)) {
      connection.stateChanged {
        if (it.status == ConnectionStatus.CONNECTED) {
          initBreakpoints()
        }
      }
    }
    return false
  }

  fun initBreakpoints() {
    if (breakpointsInitiated.compareAndSet(false, true)) {
      doInitBreakpoints()
    }
  }

  protected fun addChildVm(vm: Vm, childConnection: RemoteVmConnection<*>) {
    childConnection.stateChanged {
      if (it.status == ConnectionStatus.CONNECTION_FAILED || it.status == ConnectionStatus.DISCONNECTED || it.status == ConnectionStatus.DETACHED) {
        childConnections.remove(childConnection)
      }
    }
    childConnections.add(childConnection)
    mainVm?.debugListener?.childVmAdded(vm)
  }

  fun addFirstLineBreakpointPattern(pattern: String) {
    firstLineBreakpointPatterns.add(pattern)
  }

  protected open fun createDebuggerViewSupport(): JavaScriptDebuggerViewSupport = JavaScriptDebuggerViewSupport(this)

  /**
   * @return true if ide can map raw location to source location, false if VM can only map
   */
  protected open fun isLineRelationshipComputable(): Boolean = true

  override fun isValuesCustomSorted(): Boolean = false

  // The order is JS line handler, exception handler, then other line types. Types registered by a
  // JavaScriptDebugAware extension get full handlers, while the rest only handle source-mapped
  // breakpoints.
  private fun createBreakpointHandlers(): Array<XBreakpointHandler<*>> {
    val result: MutableList<XBreakpointHandler<*>> = ArrayList()
    result.add(JSLineBreakpointHandler(JavaScriptBreakpointType::class.java, lineBreakpointManager))
    result.add(exceptionBreakpointHandler)

    val registeredTypes = JavaScriptDebugAware.EP_NAME.extensionList.mapNotNull { it.breakpointTypeClass }.toSet()
    for (extension in XBreakpointType.EXTENSION_POINT_NAME.extensionList) {
      if (extension !is XLineBreakpointType<*> || extension.javaClass == JavaScriptBreakpointType::class.java) {
        continue
      }

      val type = extension.javaClass
      val handler: JSLineBreakpointHandlerBase = if (registeredTypes.contains(type)) JSLineBreakpointHandler(type, lineBreakpointManager) else
        JSSourceMapOnlyBreakpointHandler(type, lineBreakpointManager)
      result.add(handler)
    }
    return result.toTypedArray()
  }

  open fun doInitBreakpoints() {
    val finder = this.finder.delegate
    if (finder is RemoteDebuggingFileFinder && !finder.mappings.isEmpty()) {
      // when file mappings are known, preloaded source maps can be collected
      SourceMapCollector(this.preloadedSourceMaps, isFilesOnlyInLocalFileSystem).collect(finder.mappings)
    }

    val mainVm = mainVm
    if (mainVm != null) {
      beforeInitBreakpoints(mainVm)
    }

    runReadAction { session.initBreakpoints() }
  }

  val lastFrame: CallFrame?
    get() = lastCallFrame

  // Defaults to true only when there is no real process handler.
  protected open fun isRemoveAllBreakpointsOnStop(): Boolean = realProcessHandler == null

  protected open fun isFilePathRegexpCreator(): Boolean = false

  // Returns null unless the subclass opts in, or when no file path can be taken from the URL.
  // Example: for /home/u/app/main.ts with no symlink, removeExtIfNotJs set and no preloaded
  // relative path, the result is "^", then the root or drive prefix, then a lookahead rejecting
  // node_modules paths, then ".+", then the escaped "main.", then "[a-zA-Z0-9]+$".
  fun createFilePathRegExp(url: Url, removeExtIfNotJs: Boolean, useCaseSensitiveUrl: Boolean): String? {
    if (!isFilePathRegexpCreator()) {
      return null
    }
    val result = StringBuilder()
    val path = ScriptDebuggerUrls.toFilePath(url)
    if (path == null) {
      LOG.warn("Can't extract file path from $url")
      return null
    }
    val fileName = PathUtilRt.getFileName(path)
    // A bare file name with no directory must match the whole string.
    if (path == fileName) {
      result.append('^')
      escapePath(true, result, fileName, useCaseSensitiveUrl = useCaseSensitiveUrl)
      return result.append('$').toString()
    }

    val nodeModulesIndex = path.indexOfAny(listOf("/node_modules/", "\\node_modules\\"), ignoreCase = true)
    if (nodeModulesIndex >= 0) {
      // slashIndex is the separator right after "node_modules". For /a/node_modules/lib/x.js it is
      // 15.
      val slashIndex = path.indexOfAny(listOf("/", "\\"), nodeModulesIndex + 1, true)
      escapePath(true, result, path, slashIndex, useCaseSensitiveUrl = useCaseSensitiveUrl)
      return result.append('$').toString()
    }

    val pathPath = Paths.get(path)
    // Any failure resolving the real path, such as a missing file, treats the path as not linked.
    var linkedTo: Path? = try {
      pathPath.toRealPath()
    }
    catch (e: Throwable) {
      null
    }
    if (linkedTo == pathPath) {
      linkedTo = null
    }
    if (linkedTo == null) {
      result
        .append('^')
        .append("(?:(?:file:\\/\\/)?\\/|(?:[\\w]:))")
        .append("(?!.+[\\/|\\\\]node_modules[\\/|\\\\].+).+")
    }
    else {
      result.append('(')
      result.append("[/\\\\]")
    }

    var fileNameOrPath = preloadedSourceMaps.scriptUrlToRelativePath[url]
    var isAddAnyExtRegExp = false
    if (fileNameOrPath == null) {
      fileNameOrPath = fileName
      // "main.ts" becomes "main." followed by any alphanumeric extension. A leading dot, as in
      // ".babelrc", gives lastDotIndex 0 and the name is kept as is.
      if (removeExtIfNotJs && !fileNameOrPath.endsWith(".js") && !fileNameOrPath.endsWith('.')) {
        val lastDotIndex = fileNameOrPath.lastIndexOf('.')
        if (lastDotIndex > 0) {
          fileNameOrPath = fileNameOrPath.substring(0, lastDotIndex + 1)
          isAddAnyExtRegExp = true
        }
      }
    }
    escapePath(true, result, fileNameOrPath, useCaseSensitiveUrl = useCaseSensitiveUrl)
    if (isAddAnyExtRegExp) {
      result.append("[a-zA-Z0-9]+")
    }

    if (linkedTo != null) {
      result.append('|')
      escapePath(true, result, linkedTo.toString(), useCaseSensitiveUrl = useCaseSensitiveUrl)
      result.append(')')
    }
    return result.append('$').toString()
  }

  override fun stopAsync(): Promise<Any?> {
    return beforeStopAction().thenAsyncAccept { actualStop() }
  }

  // A second call after disposal does nothing. The console printer stops first, then the console
  // editor is disabled. After that, breakpoints are removed if configured, and finally connections
  // close. Disposal happens once this chain is set up, not once it finishes.
  private fun actualStop(): Promise<*> {
    LOG.info("Stopping debug process")
    if (isDisposed) {
      return nullPromise()
    }

    // started at once, so the printer has stopped before the disposal below cancels the scope
    val result = coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
      consolePrinter.stop()
    }.asPromise()

    (getJSConsoleView(false) as? LanguageConsoleView)?.let {
      try {
        AppUIUtil.invokeOnEdt { it.isConsoleEditorEnabled = false }
      }
      catch (e: Exception) {
        LOG.error(e)
      }
    }

    val vm = mainVm
    return result.thenAsyncAccept {
      if (isRemoveAllBreakpointsOnStop() && vm != null) {
        lineBreakpointManager.removeAllBreakpoints(vm).onProcessed { closeConnection() }
      }
      else {
        closeConnection()
      }
    }.also { Disposer.dispose(this) }
  }

  protected open fun closeConnection(): Promise<*> {
    val result = AsyncPromise<Any?>()
    // The main connection joins the child list so every connection is detached together. The
    // result settles when all detaches settle, whether they succeed or not.
    runInEdt {
      childConnections.add(connection)
      childConnections.map { it.detachAndClose() }.all().processed(result)
    }
    return result
  }

  open fun getJSConsoleView(notifyEditedIfAdditional: Boolean): ConsoleView? = session.consoleView

  @JvmOverloads
  fun findFile(url: Url, findByName: Boolean = true, script: Script? = null): VirtualFile? {
    var sourceContent: String? = null
    if (script != null) {
      val vm = script.vm
      if (vm.scriptManager.hasSource(script)) {
        val sourcePromise = vm.scriptManager.getSource(script)
        // Source text is used only if it is already loaded. blockingGet(0) doesn't wait on a
        // promise that has already succeeded.
        if (sourcePromise.isSucceeded) {
          sourceContent = sourcePromise.blockingGet(0)
        }
      }
    }
    return finder.findFile(url, session.project, findByName, sourceContent, script)
  }

  protected open fun getSyntheticSuspend(context: SuspendContext<*>, script: Script): SyntheticSuspendBreakpointInfo? {
    return processBreakpointsHit(context, script)
  }

  open fun sourceMapFound(
    vm: Vm,
    map: SourceMap,
    script: Script?,
    scriptUrl: Url? = null,
    setPromises: MutableList<Promise<*>>? = null,
  ) {
    // The tab manager re-adds the script only when it had no source map before this call.
    val reAddToSourceTabManager = script != null && script.sourceMap == null
    if (reAddToSourceTabManager) {
      script!!.sourceMap = map
    }

    for (i in 0..<map.sources.size) {
      // Registers every mapped source with the finder, with its embedded content and without
      // lookup by name.
      finder.findFile(map.sources[i], session.project, false, map.getSourceContent(i))
    }

    val breakpoints = lineBreakpointManager.sourceMapFound(vm, map, script, scriptUrl)
    if (breakpoints.isEmpty() && !reAddToSourceTabManager) {
      return
    }

    updateBreakpointsLocations(breakpoints, vm, setPromises)

    if (reAddToSourceTabManager) {
      sourceTabManager.removeScript(script!!)
      sourceTabManager.addScript(script)
    }
  }

  private fun updateBreakpointsLocations(
    breakpoints: List<JavaScriptLineBreakpointManager.VmBreakpointLocation>,
    vm: Vm,
    setPromises: MutableList<Promise<*>>?,
  ) {
    if (breakpoints.isEmpty()) {
      return
    }

    val context = vm.suspendContextManager.context
    val frame = context?.topFrame
    var currentBreakpoint: XBreakpoint<*>? = null
    // If the VM is already paused exactly at one of a breakpoint's new locations in this script,
    // that breakpoint is reported as hit instead of being relocated. Only the first such
    // breakpoint counts.
    outer@ for ((breakpoint, locations) in breakpoints) {
      if (currentBreakpoint == null && frame != null) {
        for (location in locations) {
          if (frame.line == location.line && frame.column == location.column) {
            val contextScript = context?.script
            if (contextScript != null && isActualBreakFile(breakpoint, contextScript)) {
              currentBreakpoint = breakpoint
              continue@outer
            }
          }
        }
      }

      if (ApplicationManager.getApplication().runReadAction<Boolean> {
          // Breakpoints the session reports as inactive are not relocated. Sessions other than
          // XDebugSessionImpl treat every breakpoint as active.
          !((session as? XDebugSessionImpl)?.isBreakpointActive(breakpoint) ?: true)
        }) {
        continue
      }

      val bpUpdatedPromises = lineBreakpointManager.updateBreakpointLocations(vm, breakpoint, locations, false)
      setPromises?.add(bpUpdatedPromises)
    }

    if (currentBreakpoint != null) {
      processBreakpointLogExpressionAndSuspend(currentBreakpoint, createSuspendContext(context!!, context.script), context)
    }
  }

  private fun processBreakpointLogExpressionAndSuspend(
    breakpoint: XBreakpoint<*>,
    xSuspendContext: JavaScriptSuspendContext,
    suspendContext: SuspendContext<*>,
  ) {
    val logExpressionObject = breakpoint.logExpressionObject
    val logExpression = logExpressionObject?.expression
    if (logExpression == null) {
      breakpointReached(breakpoint, null, xSuspendContext, suspendContext)
    }
    else {
      xSuspendContext.evaluateExpression(logExpression).onSuccess {
        breakpointReached(breakpoint, it, xSuspendContext, suspendContext)
      }.onError {
        breakpointReached(breakpoint, logExpression, xSuspendContext, suspendContext)
      }
    }
  }

  private fun breakpointReached(
    breakpoint: XBreakpoint<*>,
    evaluatedLogExpression: String?,
    xSuspendContext: JavaScriptSuspendContext,
    suspendContext: SuspendContext<*>,
  ) {
    if (session.breakpointReached(breakpoint, evaluatedLogExpression, xSuspendContext)) {
      setOverlay(suspendContext)
    }
    else {
      resume(suspendContext.vm)
    }
  }

  open fun getCurrentLocationUrl(): Url? = null

  fun updateRemoteUrlMappings(mappings: List<RemoteUrlMappingBean>) {
    val delegate = finder.delegate
    if (delegate is RemoteDebuggingFileFinder && delegate.updateRemoteUrlMapping(mappings)) {
      // Changed mappings invalidate resolved files, and all breakpoints are sent again.
      urlToFileCache.clear()
      lineBreakpointManager.updateAllBreakpoints(activeOrMainVm!!)
    }
  }

  override fun sessionInitialized() {
    coroutineScope.launch {
      consolePrinter.start()
    }
    super.sessionInitialized()
  }

  override fun runToPosition(position: XSourcePosition, context: XSuspendContext?) {
    lineBreakpointManager.runToLocation(position, context?.vm ?: this.activeOrMainVm!!)
  }

  final override fun dispose() {
    isDisposed = true
    coroutineScope.cancel("Debug process disposed")
  }

  final override fun createTabLayouter(): XDebugTabLayouter {
    return layouter ?: JSDebugTabLayouter(this)
  }

  override fun registerAdditionalActions(leftToolbar: DefaultActionGroup, topToolbar: DefaultActionGroup, settings: DefaultActionGroup) {
    leftToolbar.add(ToggleExceptionBreakpointAction(), Constraints(Anchor.AFTER, "XDebugger.MuteBreakpoints"))
    settings.add(WatchLastMethodReturnValueAction())
    if (!JavaScriptDebuggerSettings.getInstance().isAlwaysDoSmartStepInto) {
      topToolbar.addAction(ActionManager.getInstance().getAction("SmartStepInto"), Constraints(Anchor.BEFORE, "StepInto"))
    }

    executionResult?.actions?.asList()?.let { leftToolbar.addAll(it) }
  }

  // Source-mapped locations are used as they are. Otherwise Meteor, V8 inspector and a plain
  // local-file fallback are handled in turn.
  fun getLocationsForBreakpoint(vm: Vm, breakpoint: XLineBreakpoint<*>): List<Location> {
    val position = breakpoint.sourcePosition
    if (position == null) {
      LOG.warn("Unable to set breakpoint with null position: " + breakpoint.fileUrl)
      return emptyList()
    }

    val file = position.file
    val hasSourceMappedLocation = Ref(false)
    val locations = lineBreakpointManager.getActualLocations(breakpoint, vm, null, (file as? VmScriptFile)?.script, null, hasSourceMappedLocation, true)
    if (hasSourceMappedLocation.get()) {
      return locations
    }
    else {
      val finder = finder.delegate
      if (!isFilesOnlyInLocalFileSystem && finder is RemoteDebuggingFileFinder) {
        // An empty authority is treated as absent.
        val authority = (finder.parent as? DebuggableFileFinderImpl)?.authority?.ifEmpty { null }
        if (authority != null && !JsFileUtil.isOnBuiltInWebServerByAuthority(authority)) {
          when (isMeteorClientScript(file)) {
            // Meteor server scripts get no breakpoint. Possible client scripts get a first-line
            // pause on any JS under /app/ of that authority.
            IsMeteorScriptAnswer.METEOR_SERVER_SCRIPT -> return emptyList()
            IsMeteorScriptAnswer.MAYBE_METEOR_CLIENT_SCRIPT -> {
              lineBreakpointManager.setMeteorAnyClientScriptBreakpointIfNeeded(vm, "https?://$authority/app/.+\\.js([;?#!].*)?$")
              return emptyList()
            }
            IsMeteorScriptAnswer.NOT_A_METEOR_SCRIPT -> {}
          }
        }
      }

      val remoteUrls = this.finder.getRemoteUrls(file)
      // For each remote URL, the VM pauses on the first line of matching scripts so their source
      // maps can be loaded before breakpoints resolve.
      if (isV8Inspector()) {
        for (url in remoteUrls) {
          val filePathRegExp = createFilePathRegExp(url, true, isUrlsCaseSensitive())
          if (filePathRegExp != null) {
            lineBreakpointManager.setAnyFirstLineBreakpoint(vm, filePathRegExp)
          }
        }
      }

      return when {
        this.finder.delegate.isOnlySourceMappedBreakpoints(file) -> emptyList()
        locations.isEmpty() -> {
          LOG.warn("Empty locations for ${position.file.canonicalPath}")
          // Falls back to the local file URL with column -1, or an empty path when the file has no
          // canonical path.
          listOf(Location(ScriptDebuggerUrls.newLocalFileUrl(position.file.canonicalPath ?: ""), position.line, -1))
        }
        else -> locations
      }
    }
  }

  // Walks up from the file's directory. The project base directory is checked only when it is the
  // file's direct parent. A directory holding .meteor and named "server" marks a server script.
  private fun isMeteorClientScript(file: VirtualFile): IsMeteorScriptAnswer {
    val projectBaseDir = ProjectUtil.guessProjectDir(session.project)
    var parent = file.parent ?: return IsMeteorScriptAnswer.NOT_A_METEOR_SCRIPT
    do {
      if (parent.findChild(".meteor") != null) {
        return if (StringUtil.equals(parent.nameSequence, "server")) IsMeteorScriptAnswer.METEOR_SERVER_SCRIPT
        else IsMeteorScriptAnswer.MAYBE_METEOR_CLIENT_SCRIPT
      }
      parent = parent.parent ?: return IsMeteorScriptAnswer.NOT_A_METEOR_SCRIPT
    }
    while (parent != projectBaseDir)
    return IsMeteorScriptAnswer.NOT_A_METEOR_SCRIPT
  }

  fun isUrlsCaseSensitive(): Boolean {
    val value = System.getProperty("js.debug.url.case.sensitive")
    return if (value == null) SystemInfo.isFileSystemCaseSensitive && !isFilesOnlyInLocalFileSystem else (value.isEmpty() || java.lang.Boolean.parseBoolean(
      value))
  }

  protected open fun getBreakpointFileUrl(ideaUrl: String): Url? = Urls.parseFromIdea(ideaUrl)

  fun findFile(script: Script): VirtualFile? = findFile(script.url, script.sourceMap == null, script)

  // With no map or no mapping at this position, the script's own file is shown at the raw
  // position.
  fun getSourceInfo(rawFunctionName: String?, script: Script, line: Int, column: Int): SourceInfo? {
    val sourceMap = script.sourceMap
    if (sourceMap == null) {
      val file = findFileOrCreateVm(script) ?: return null
      return createSourceInfo(null, rawFunctionName, file, line, column, script.url)
    }
    val mapping = findMapping(sourceMap, line, column)
    val url = if (mapping == null) null else sourceMap.sourceResolver.getSource(mapping)
    if (url == null || mapping == null) {
      val file = findFileOrCreateVm(script) ?: return null
      return createSourceInfo(null, rawFunctionName, file, line, column, script.url)
    }

    var file = finder.findFile(url, session.project, true, sourceMap.getSourceContent(mapping))
    var effectiveSourceUrl: Url? = url
    if (file == null) {
      if (!url.isInLocalFileSystem) {
        val rawSource = sourceMap.getRawSource(mapping)
        // A relative raw source, starting with '.', is resolved against the directory of the
        // script's file. No source URL is reported then.
        if (rawSource != null && rawSource.firstOrNull() == '.') {
          file = findFile(script)?.parent?.findFileByRelativePath(rawSource)
          effectiveSourceUrl = null
        }
      }

      if (file == null) {
        val sourceContent = sourceMap.getSourceContent(mapping)
        // Without embedded content, the script's own remote file is shown at the raw line and
        // column.
        if (sourceContent == null) {
          LOG.warn("Cannot find source file $url, script ${script.url}")
          return findRemoteFile(script, script.url)?.let { createSourceInfo(null, rawFunctionName, it, line, column, script.url) }
        }
        else {
          effectiveSourceUrl = url
          file = createVmFile(url, script, sourceContent, mapping.source)
        }
      }
    }
    return createSourceInfo(mapping.name, rawFunctionName, file, mapping.sourceLine, mapping.sourceColumn, effectiveSourceUrl)
  }

  fun findFileOrCreateVm(script: Script): VirtualFile? {
    return findFile(script) ?: findRemoteFile(script, script.url)
  }

  private fun createSourceInfo(
    sourceFunctionName: String?,
    rawFunctionName: String?,
    file: VirtualFile,
    sourceLine: Int,
    sourceColumn: Int,
    url: Url?,
  ): SourceInfo {
    if (file is HttpVirtualFile && file.getFileInfo()?.state == RemoteFileState.ERROR_OCCURRED) {
      file.refresh(true, false)
    }

    // Positions in a VM script file are relative to the script start. A script starting at line
    // 100 and source line 105 give line 5.
    val line = when (file) {
      is VmScriptFile -> sourceLine - file.script.line
      else -> sourceLine
    }
    return SourceInfo(
      file,
      line,
      sourceColumn,
      functionName = sourceFunctionName ?: rawFunctionName?.let { normalizeMemberName(it) },
      url = url)
  }

  fun normalizeMemberName(name: String): String {
    // The first extension returning non-null wins. "(anonymous function)" becomes an empty name.
    return JavaScriptDebugAware.EP_NAME.extensionList.asSequence().map { ext ->
      ext.normalizeMemberName(name)
    }.firstOrNull { it != null } ?: if ("(anonymous function)" == name) "" else normalizeMemberNameIfNotProcessedByDebugAware(name)
  }

  protected open fun normalizeMemberNameIfNotProcessedByDebugAware(name: String): String {
    return name
  }

  fun findFileOrAny(url: Url): VirtualFile? = this.findFile(url) ?: VirtualFileManager.getInstance().findFileByUrl(url.toExternalForm())

  protected fun initChildConnection(childConnection: VmConnection<*>) {
    childConnection.addDebugListener(debugEventListener)
  }

  protected open fun createSuspendContext(
    context: SuspendContext<*>,
    script: Script?,
    topFrameSourceInfo: SourceInfo? = null,
  ): JavaScriptSuspendContext {
    // All VMs share one JavaScriptSuspendContext. The first pause creates it with an active stack,
    // and later pauses are added as inactive threads.
    val existingContext = suspendContextView.get()
    if (existingContext != null) {
      existingContext.pauseInactiveThread(ExecutionStackView(context, debuggerViewSupport, script, topFrameSourceInfo, context.vm.presentableName, false))
      return existingContext
    }
    else {
      val activeStack = ExecutionStackView(context, debuggerViewSupport, script, topFrameSourceInfo, context.vm.presentableName)
      val newContext = JavaScriptSuspendContext(this, activeStack, context.vm)
      suspendContextView.set(newContext)
      return newContext
    }
  }

  // Empty, blob: and javascript: URLs yield no map. Data URIs are decoded inline. Other URLs are
  // resolved against the script URL.
  protected open fun findSourceMapBeforeAdd(vm: Vm, script: Script, sourceMapUrl: String?): SourceMap? {
    var map: SourceMap?
    if (sourceMapUrl.isNullOrEmpty() || sourceMapUrl.startsWith("blob:") || sourceMapUrl.startsWith("javascript:")) {
      map = null
    }
    else {
      if (URLUtil.isDataUri(sourceMapUrl)) {
        map = decodeSourceMap(null, loadFromDataUri(sourceMapUrl, script.url), script)
      }
      else {
        val parsedUrl = canonicalizeUrl(sourceMapUrl, script.url)
        map = findSourceMap(parsedUrl, this)
      }
      if (map != null) {
        script.sourceMap = map
        preloadedSourceMaps.add(script.url, map, script.url)
      }
    }
    return map
  }

  private fun isSameSourceLine(vm: Vm, location1: CallFrame?, location2: CallFrame?): Boolean {
    if (location1 == null || location2 == null) {
      return false
    }

    val scriptManager = vm.scriptManager
    val script1 = scriptManager.getScript(location1) ?: return false

    val script2 = scriptManager.getScript(location2) ?: return false

    // Distinct Script objects count as the same only if they resolve to the same file or canonical
    // file. With a source map, mapped source lines are compared instead of raw lines.
    if (script1 !== script2) {
      val file1 = findFile(script1) ?: return false
      val file2 = findFile(script2) ?: return false
      if (file1 != file2 && file1.canonicalFile != file2.canonicalFile) {
        return false
      }
    }

    val line1 = location1.line
    val line2 = location2.line
    val sourceMap = script1.sourceMap
    if (sourceMap == null) {
      return line1 == line2
    }
    else {
      return sourceMap.getSourceLineByRawLocation(line1, location1.column) == sourceMap.getSourceLineByRawLocation(line2, location2.column)
    }
  }

  private fun isSteppingAllowed(script: Script, sourceInfo: SourceInfo?): Boolean {
    val url = script.url
    if (matchesCustomStepFilter(url))
      return false
    return disableDoNotStepIntoLibraries || checkLibraryStepCondition(script, sourceInfo)
  }

  protected fun matchesCustomStepFilter(url: Url): Boolean {
    if ("vm" == url.scheme) {
      return false
    }
    val filters = JavaScriptDebuggerSettings.getInstance().computedSteppingFilters
    if (filters.isEmpty()) {
      return false
    }
    val urlAsString = url.trimParameters().toDecodedForm()
    for (matcher in filters) {
      if (matcher.acceptsCharSequence(urlAsString)) {
        return true
      }
    }
    return false
  }

  private fun checkLibraryStepCondition(script: Script, sourceInfo: SourceInfo?): Boolean {
    return !JavaScriptDebuggerSettings.getInstance().isDoNotStepIntoLibraryCode
           || !isLibraryFile(script, sourceInfo)
  }

  // Returns true when the breakpoint has no position or the script's file can't be found.
  protected fun isActualBreakFile(breakpoint: XBreakpoint<*>, script: Script): Boolean {
    val breakpointPosition = breakpoint.sourcePosition ?: return true
    val ideBreakpointFile = breakpointPosition.file

    if (ideBreakpointFile.isInLocalFileSystem) {
      if ((script.sourceMap?.findSourceIndex(ideBreakpointFile, isFilesOnlyInLocalFileSystem) ?: -1) >= 0) {
        return true
      }
      script.sourceMap?.let {
        for (source in it.sources) {
          // Example: the webpack source "/./src/app.js" matches a breakpoint file whose path ends
          // with "src/app.js".
          val localPrefix = "/./"
          if (hasWebpackScheme(source) && source.path.startsWith(localPrefix) && ideBreakpointFile.path.endsWith(
              source.path.substring(localPrefix.length))) {
            return true
          }
        }
      }
    }

    val fileForScript = findFile(script)
    if (fileForScript != null) {
      return isScriptFileEquals(script, fileForScript, ideBreakpointFile, breakpointPosition.line)
    }
    return true
  }

  @Suppress("SpellCheckingInspection")
  private fun isScriptFileEquals(
    script: Script,
    fileForScript: VirtualFile,
    expectedFile: VirtualFile,
    expectedLine: Int,
  ): Boolean {
    if (fileForScript == expectedFile) {
      return true
    }
    val scriptUrl = script.url
    // A match through canonical files records the script URL against the breakpoint's file.
    if (fileForScript == expectedFile.canonicalFile || expectedFile == fileForScript.canonicalFile) {
      urlToFileCache.put(scriptUrl, expectedFile)
      return true
    }

    if (Urls.equalsIgnoreParameters(scriptUrl, finder.getRemoteUrls(expectedFile), expectedFile.isCaseSensitive)) {
      return true
    }
    return getRawLocations(this, null, expectedFile, expectedLine)
      .any { Urls.equals(it.url, scriptUrl, expectedFile.isCaseSensitive, true) }
  }

  // Requires script or sourceInfo to be non-null. node_modules wins over the .asar check, and
  // .asar paths elsewhere are never libraries. Index results are cached per URL.
  open fun isLibraryFile(script: Script?, sourceInfo: SourceInfo? = null): Boolean {
    if (script != null && script.type === Script.Type.NATIVE) {
      return true
    }

    val url = sourceInfo?.url ?: script!!.url
    val path = url.path
    if (path.contains("/node_modules/")) {
      return true
    }

    if (url.path.contains(".asar/")) {
      return false
    }

    if (url.looksLikeInternalNodeScript()) {
      return true
    }

    var r = urlToIsLibraryFile[url]
    if (r != null) {
      return r
    }

    r = isLibraryFileUsingIndex(script, sourceInfo?.file)
    urlToIsLibraryFile[url] = r
    return r
  }

  private fun isLibraryFileUsingIndex(script: Script?, sourceFile: VirtualFile?): Boolean {
    val file = (if (sourceFile == null && script != null) findFile(script) else sourceFile) ?: return false
    if (file is LightVirtualFile) {
      return false
    }

    return ReadAction.compute<Boolean, RuntimeException> {
      try {
        val projectFileIndex: ProjectFileIndex = ProjectRootManager.getInstance(session.project).fileIndex
        // excluded or ignored directories are skipped up to the nearest indexed parent
        var currentFile = file
        // Excluded or ignored files take the answer of their nearest included ancestor. Reaching
        // the root means not a library.
        while (projectFileIndex.isExcluded(currentFile) || projectFileIndex.isUnderIgnored(currentFile)) {
          currentFile = currentFile.parent ?: return@compute false
        }
        projectFileIndex.isInLibrary(currentFile)
      }
      catch (ignored: IndexNotReadyException) {
        // While indexes are unavailable, the file counts as not a library.
        false
      }
    }
  }

  protected fun decodeSourceMap(sourceMapUrl: Url?, sourceMapData: CharSequence?, script: Script): SourceMap? {
    var loadedSourceMapData = sourceMapData
    if (sourceMapData == null) {
      if (sourceMapUrl == null) {
        return null
      }
      val file = if (sourceMapUrl.isInLocalFileSystem) {
        LocalFileFinder.findFile(sourceMapUrl.path)
      }
      else {
        // A remote script falls back to a sibling "<name>.map" next to its local file. For
        // example, app.js looks for app.js.map.
        findFile(script)?.let { it.parent.findChild(it.name + ".map") }
      }
      if (file == null) {
        LOG.debug("Cannot find source map $sourceMapUrl")
        return null
      }
      loadedSourceMapData = try {
        file.loadFile()
      }
      catch (e: IOException) {
        LOG.error(e)
        return null
      }
    }
    // The base URL for relative sources is the map URL if known, otherwise the script URL.
    return decodeSourceMap(loadedSourceMapData!!, sourceMapUrl ?: script.url, true)
  }

  fun decodeSourceMap(sourceMapData: CharSequence, baseUrl: Url, baseUrlIsFile: Boolean): SourceMap? {
    return decodeSourceMapSafely(sourceMapData, isFilesOnlyInLocalFileSystem, baseUrl, baseUrlIsFile)
  }

  override fun createConsole(): ExecutionConsole {
    executionResult?.executionConsole?.let { return it }

    val handler = realProcessHandler
    if (handler != null) {
      val console = TextConsoleBuilderFactory.getInstance().createBuilder(session.project).console
      console.attachToProcess(handler)
      return console
    }
    return createLanguageConsoleView()
  }

  protected open fun configureConsolePrinter(): ConsolePrinterSettings = ConsolePrinterSettings()

  open fun createLanguageConsoleView(): ConsoleView {
    val historyType = "js-debugger-repl"
    val language = JavascriptLanguage.INSTANCE
    val consoleExecuteActionHandler = JavaScriptDebuggerConsoleExecuteActionHandler(this, consoleCoroutineScope, consolePrinter)

    val consoleView: LanguageConsoleView
    val consoleExecuteAction: ConsoleExecuteAction
    val htmlPanel = ConsoleHtmlPanelProvider.createHtmlPanel(session.project)
    if (htmlPanel != null) {
      val settings = WebConsoleViewSettings()
      val historyView = WebConsoleHistoryView(session.project, settings, htmlPanel)
      @Suppress("HardCodedStringLiteral")
      val file = LightVirtualFile("${language.displayName} Console", language, "")
      val helper = object : LanguageConsoleImpl.Helper(session.project, file) {
        override fun getFile(): PsiFile = consoleExecuteActionHandler.createPsiFile(project, virtualFile)
      }
      consoleView = WebConsoleView(
        consoleCoroutineScope,
        helper,
        this,
        settings,
        historyView,
        consolePrinter,
      )
      val condition = Condition<LanguageConsoleView> { checkCanPerformCommands() }
      consoleExecuteAction = object : ConsoleExecuteAction(consoleView, consoleExecuteActionHandler, condition) {}
    }
    else {
      // Relies on consolePrinter being legacy whenever no HTML panel is created.
      val legacyConsolePrinter = consolePrinter as LegacyConsolePrinter
      @Suppress("HardCodedStringLiteral")
      val helper = LanguageConsoleBuilder.MyHelper(session.project, "${language.displayName} Console", language) { virtualFile, project ->
        consoleExecuteActionHandler.createPsiFile(project, virtualFile)
      }
      val gutterContentProvider = EditorConsoleGutterProvider(this, legacyConsolePrinter.lock, isLineRelationshipComputable())
      consoleView = JSConsoleView(legacyConsolePrinter.lock, helper, gutterContentProvider, this)
      consoleExecuteAction = ConsoleExecuteAction(consoleView, consoleExecuteActionHandler) { checkCanPerformCommands() }
    }

    consoleExecuteAction.registerCustomShortcutSet(consoleExecuteAction.shortcutSet, consoleView.consoleEditor.component)

    ConsoleHistoryController(LanguageConsoleBuilder.MyConsoleRootType(historyType), null, consoleView).install()

    return consoleView
  }

  fun getSourceInfo(vm: Vm, scriptId: String?, scriptUrl: String, functionName: String?, line: Int, column: Int): SourceInfo? {
    val scriptManager = vm.scriptManager
    val script = (if (scriptId.isNullOrEmpty()) null else scriptManager.findScriptById(scriptId)) ?: scriptManager.findScriptByUrl(scriptUrl)
    return script?.let { getSourceInfo(functionName, it, line, column) }
  }

  override fun getEvaluator(): XDebuggerEvaluator? {
    val base = super.getEvaluator()
    return if (base == null && this.checkCanPerformCommands()) getGlobalEvaluator() else base
  }

  fun getGlobalEvaluator(): GlobalEvaluator {
    if (globalEvaluatorOrNull == null) {
      globalEvaluatorOrNull = GlobalEvaluator(debuggerViewSupport, connection)
    }
    return globalEvaluatorOrNull!!
  }

  fun consoleCleared() {
    globalEvaluatorOrNull?.values?.clear()
  }

  // First-line breakpoints only trigger source map loading and never stop by themselves. A VM
  // breakpoint backed by a single IDE breakpoint with a script-id target is accepted without
  // checking the file.
  protected fun processBreakpointsHit(
    context: SuspendContext<*>,
    script: Script,
    findSourceMap: ((Script) -> Unit)? = null,
  ): SyntheticSuspendBreakpointInfo? {
    val breakpointsHit = context.breakpointsHit
    for (breakpoint in breakpointsHit) {
      if (lineBreakpointManager.isAnyFirstLineBreakpoint(breakpoint)) {
        processFirstLineBreakpoint(script, findSourceMap)
        continue
      }

      if (lineBreakpointManager.isRunToCursorBreakpoint(breakpoint)) {
        return null
      }

      val ideBreakpoints = lineBreakpointManager.getIdeBreakpoints(breakpoint)
      if (ideBreakpoints.size == 1 && breakpoint.target is BreakpointTarget.ScriptId) {
        return SyntheticSuspendBreakpointInfo(ideBreakpoints.first())
      }

      for (ideBreakpoint in ideBreakpoints) {
        if (isActualBreakFile(ideBreakpoint, script)) {
          return SyntheticSuspendBreakpointInfo(ideBreakpoint)
        }
      }
    }

    // The VM reported a breakpoint that matched no IDE breakpoint for this script, and no step is
    // running. It resumes and the pause is skipped.
    if ((breakpointsHit.isEmpty() && !context.hasUnresolvedBreakpointsHit) || lastStep != null) {
      return null
    }

    resume(context.vm)
    return SyntheticSuspendBreakpointInfo.SKIP
  }

  private fun processFirstLineBreakpoint(script: Script, findSourceMap: ((Script) -> Unit)? = null) {
    if (script.sourceMap == null && findSourceMap != null) {
      findSourceMap(script)
    }
  }

  open fun beforeInitBreakpoints(vm: Vm) {
    if (Registry.`is`("js.debugger.chrome.use.any.breakpoint", true)) {
      for (p in firstLineBreakpointPatterns) {
        lineBreakpointManager.setAnyFirstLineBreakpoint(vm, p)
      }
    }
  }

  fun setConsoleMessagesSupportEnabled(enabled: Boolean) {
    consolePrinter.enabled = enabled
  }

  private fun findLineBreakpointsForScript(script: Script): List<XLineBreakpoint<*>> {
    val file1 = findFile(script.url, false, script) ?: return emptyList()
    val breakpoints = ApplicationManager.getApplication().runReadAction<Array<XBreakpoint<*>>> {
      XDebuggerManager.getInstance(session.project).breakpointManager.allBreakpoints
    }

    val result = mutableListOf<XLineBreakpoint<*>>()
    for (breakpoint in breakpoints) {
      if (breakpoint is XLineBreakpoint) {
        val file2 = breakpoint.sourcePosition?.file
        if (file1 == file2) {
          result.add(breakpoint)
        }
      }
    }

    return result
  }

  // hardReset, used after a content change, replaces the locations. Otherwise a breakpoint is set
  // only if no URL-regexp target of it already matches this script.
  private fun updateBreakpointsInFileForScript(vm: Vm, script: Script, hardReset: Boolean) {
    for (breakpoint in findLineBreakpointsForScript(script)) {
      val vmBreakpoints = lineBreakpointManager.getVmBreakpoints(vm, breakpoint)
      val newLocations = vmBreakpoints.map { Location(script, it.line, it.column) }
      if (hardReset) {
        lineBreakpointManager.updateBreakpointLocations(vm, breakpoint, newLocations, true)
      }
      else {
        // keep existing breakpoints that are already set by a url regexp matching this script
        val hadMatchingTarget = vmBreakpoints.any {
          val target = it.target
          target is ScriptRegExpBreakpointTarget && matches(target.toString(), script.url)
        }
        if (!hadMatchingTarget) {
          lineBreakpointManager.setBreakpoint(vm, breakpoint, newLocations)
        }
      }
    }
  }

  fun getScriptSource(script: Script): Promise<String> {
    val vm = script.vm
    val promise = vm.scriptManager.getSource(script)
    // Once the source is loaded, breakpoints in the script's file are re-applied without a hard
    // reset.
    promise.onSuccess { updateBreakpointsInFileForScript(vm, script, false) }
    return promise
  }

  fun stepFiltersUpdated() {
    for (vm in collectVMs) {
      // The flag is set before blackboxing is reapplied for each VM.
      patternsUpdateNeeded = true
      enableBlackboxing(JavaScriptDebuggerSettings.getInstance().isDoNotStepIntoLibraryCode, vm)
    }
  }

  protected open fun compareFunctions(expectedFunction: FunctionStepIntoVariant, topFrame: CallFrame, script: Script): Boolean {
    return ReadAction.compute<Boolean, RuntimeException> {
      val element = expectedFunction.element as JSQualifiedNamedElement
      if (!element.isValid) {
        return@compute false
      }

      val psiFile = element.containingFile
      val file: VirtualFile = psiFile.virtualFile ?: return@compute false

      val document = PsiDocumentManager.getInstance(psiFile.project).getDocument(psiFile)
      // The frame line must exist in the document. The offset is the line start plus the column,
      // and the element there must lie inside the expected function.
      if (document == null || document.lineCount <= topFrame.line) {
        return@compute false
      }

      val offset = document.getLineStartOffset(topFrame.line) + topFrame.column
      if (element != PsiTreeUtil.getParentOfType(psiFile.findElementAt(offset), element.javaClass, false)) {
        return@compute false
      }

      val fileForScript = findFile(script)
      fileForScript != null && isScriptFileEquals(script, fileForScript, file, document.getLineNumber(element.node.startOffset))
    }
  }

  override fun dependsOnPlugin(descriptor: IdeaPluginDescriptor): Boolean {
    // Returns true when the plugin declares JavaScriptDebugAware extensions. FileUrlMapper entries
    // are merged only into an existing list of those.
    val descriptorImpl = descriptor as? IdeaPluginDescriptorImpl ?: return false
    val mainEPtoExtensionsMap = descriptorImpl.unsortedEpNameToExtensionElements.takeIf { it.isNotEmpty() }
                                ?: descriptorImpl.appContainerDescriptor.extensions
    if (mainEPtoExtensionsMap != null) {
      @Suppress("UNCHECKED_CAST")
      val debugAwareExtensions = mainEPtoExtensionsMap[JavaScriptDebugAware.EP_NAME.name] as? MutableList<Any?>
      mainEPtoExtensionsMap[FileUrlMapper.EP_NAME.name]?.let { fileUrlMappers ->
        debugAwareExtensions?.addAll(fileUrlMappers)
      }

      if (!debugAwareExtensions.isNullOrEmpty()) {
        return true
      }
    }
    return super.dependsOnPlugin(descriptor)
  }

  override val collectVMs: List<Vm>
    get() = (listOf(connection) + childConnections).mapNotNull { it.vm }.filter { it.attachStateManager.isAttached }.flatMap { iVm ->
      listOf(iVm) + ((iVm as? WipVm)?.workerManager?.workerList ?: emptyList())
    }

  private enum class IsMeteorScriptAnswer {
    NOT_A_METEOR_SCRIPT,
    MAYBE_METEOR_CLIENT_SCRIPT,
    METEOR_SERVER_SCRIPT,
  }

  private inner class MyDebugEventListener : DebugEventListener {
    override fun errorOccurred(errorMessage: @NlsContexts.NotificationContent String) {
      session.reportError(errorMessage)
    }

    override fun scriptsCleared() {
      sourceTabManager.clear()
    }

    override fun scriptAdded(vm: Vm, script: Script, sourceMapUrl: String?) {
      val sourceMap = findSourceMapBeforeAdd(vm, script, sourceMapUrl)
      if (isEvaluatedOneLineScript(script)) {
        return
      }
      if (sourceMap != null) {
        sourceMapFound(vm, sourceMap, script)
      }
      else {
        updateBreakpointsInFileForScript(vm, script, false)
      }
      sourceTabManager.addScript(script)
    }

    override fun scriptRemoved(script: Script) {
      sourceTabManager.removeScript(script)
    }

    override fun scriptContentChanged(newScript: Script) {
      updateBreakpointsInFileForScript(newScript.vm, newScript, true)
    }

    /**
     * The order of checks matters. It runs first-statement pauses, then pauses with no script,
     * then exceptions, then smart step, then breakpoints, then step repetition, and finally the
     * stop itself. Each early return either resumes or continues the VM, or leaves that to a
     * callback.
     */
    override fun suspended(context: SuspendContext<*>) {
      // a step ends in code that isn't covered by the source map
      fun isInTranspiledCode(script: Script, topFrame: CallFrame?): Boolean {
        val sourceMap = script.sourceMap
        return if (sourceMap != null && topFrame != null) {
          (findMapping(sourceMap, topFrame.line, topFrame.column)?.source ?: -1) == -1
        }
        else {
          false
        }
      }

      val vm = context.vm
      val existingSuspendContext = suspendContextView.get()
      // With several paused VMs, only the VM of the existing suspend context, or the first VM to
      // pause, drives session position and smart step.
      val activeThread = existingSuspendContext == null || existingSuspendContext.activeVm == vm
      val script = context.script
      // First-statement pauses only give a chance to load the script's source map. The VM is
      // always resumed.
      if (vm.breakpointManager.isBreakOnFirstStatement(context)) {
        if (script != null) {
          processFirstLineBreakpoint(script)
        }
        resume(vm)
        return
      }

      if (script == null) {
        setOverlay(context)
        val suspendContext = createSuspendContext(context, null)
        if (activeThread) {
          session.positionReached(suspendContext)
        }
        return
      }

      val topFrame = context.topFrame
      val sourceInfo = if (topFrame == null) null else getSourceInfo(topFrame.functionName, script, topFrame.line, topFrame.column)
      val exceptionData = context.exceptionData
      // An exception pause inside library code is skipped when library stepping is off. Otherwise
      // it stops only if a matching exception breakpoint exists, and resumes if none does.
      if (exceptionData != null) {
        if (!checkLibraryStepCondition(script, sourceInfo)) {
          resume(vm)
          return
        }
        exceptionBreakpointHandler.findBreakpoint(exceptionData).onSuccess { breakpoint ->
          if (breakpoint == null) {
            resume(vm)
          }
          else {
            processBreakpointLogExpressionAndSuspend(breakpoint, createSuspendContext(context, script), context)
          }
        }.onError(RejectErrorReporter(session))
        return
      }

      if (activeThread && !smartStepIntoState.processStepIntoFunction(vm, context, script)) {
        return
      }

      // SKIP means processBreakpointsHit has already resumed the VM.
      val syntheticBreakpointInfo = getSyntheticSuspend(context, script)
      if (syntheticBreakpointInfo != null && syntheticBreakpointInfo.isSkipped) {
        return
      }

      val breakpoint = syntheticBreakpointInfo?.breakpoint
      // A real breakpoint hit on the active thread ends any step in progress.
      if (breakpoint != null && activeThread) {
        this@JavaScriptDebugProcess.lastStep = null
        lastCallFrame = null
      }

      val lastStep = this@JavaScriptDebugProcess.lastStep
      val isInLibrary = isLibraryFile(script, sourceInfo)
      if (lastStep != null) {
        returnValueManager.updateReturnValue(context)
        if (script.type == Script.Type.NATIVE && Registry.`is`("js.debugger.skip.native.scripts", true)) {
          LOG.debug("Skip break because native script ${script.url}")
          resume(vm)
          return
        }

        // Stepping into filtered or library code repeats the same step action instead of stopping.
        if (!isForceStep && !isSteppingAllowed(script, sourceInfo)) {
          LOG.debug("Continue ($lastStep), stepping is not allowed in to ${script.url.toDecodedForm()}")
          continueVm(vm, lastStep)
          return
        }

        if (lastCallFrame != null) {
          if (lastStep != StepAction.IN && lastStep != StepAction.OVER) {
            // When the VM's own step out is unreliable and the function name is unchanged, it
            // steps out again from the new frame.
            if (!isVmStepOutCorrect() && lastStep == StepAction.OUT && lastCallFrame!!.functionName == topFrame?.functionName) {
              lastCallFrame = topFrame
              continueVm(vm, lastStep)
              return
            }
          }
          else {
            // A step that ends at a position the source map doesn't cover is repeated, unless the
            // step was forced.
            if (!isForceStep && isInTranspiledCode(script, topFrame)) {
              LOG.debug { "Continue ($lastStep), because transpiled code is not mapped (script: $script, top frame: $topFrame)" }
              continueVm(vm, lastStep)
              return
            }

            // Several raw positions can map to one source line. Stepping continues until the
            // mapped line changes, but stops early when a return value is to be shown.
            if (Registry.`is`("js.debugger.step.over.skip.same.line", true) &&
                isSameSourceLine(vm, lastCallFrame, topFrame) &&
                (!returnValueManager.enabled || topFrame?.returnValue == null)) {
              lastCallFrame = topFrame
              continueVm(vm, lastStep)
              return
            }

            // && binds tighter than ||. This runs when outside library code, or after a forced
            // step landed in a library while library skipping is on. Blackboxing is then turned
            // off inside libraries and on outside them.
            if (isForceStep && JavaScriptDebuggerSettings.getInstance().isDoNotStepIntoLibraryCode || !isInLibrary) {
              enableBlackboxing(!isInLibrary, vm)
            }
            lastCallFrame = null
            isForceStep = false
          }
        }
      }
      else if (breakpoint != null && JavaScriptDebuggerSettings.getInstance().isDoNotStepIntoLibraryCode) {
        enableBlackboxing(!isInLibrary, vm)
      }

      if (breakpoint == null) {
        setOverlay(context)
        lineBreakpointManager.clearRunToLocationBreakpoints(vm)
        session.positionReached(createSuspendContext(context, script))
      }
      else {
        session.setBreakpointVerified(breakpoint)
        var topFrameSourceInfo: SourceInfo? = null
        val sourceMap = script.sourceMap
        // The map doesn't list the script's own URL, and the breakpoint lies in the script's file.
        // The top frame is then shown at its raw position in that file instead of the mapped
        // source.
        if (sourceMap != null && !sourceMap.sources.contains(script.url)) {
          val scriptFile = findFile(script)
          if (scriptFile != null && scriptFile == breakpoint.sourcePosition?.file && topFrame != null) {
            topFrameSourceInfo = createSourceInfo(null, topFrame.functionName, scriptFile, topFrame.line, topFrame.column, script.url)
          }
        }
        processBreakpointLogExpressionAndSuspend(breakpoint, createSuspendContext(context, script, topFrameSourceInfo), context)
      }
    }

    /**
     * Resuming one of several paused VMs only rebuilds views. The session itself resumes after the
     * last paused VM resumes.
     */
    override fun resumed(vm: Vm) {
      val suspendContext = suspendContextView.get()
      if (suspendContext != null) {
        suspendContext.resume(vm)
        if (suspendContext.hasPausedThreads()) {
          session.rebuildViews()
          return
        }
        suspendContextView.set(null)
      }
      LOG.debug("Session resumed")
      session.resume()
    }

    override fun childVmAdded(childVm: Vm) {
      beforeInitBreakpoints(childVm)
      processActiveBreakpoints { handler, breakpoint ->
        handler.manager.setBreakpoint(childVm, breakpoint)
      }
    }

    private inline fun processActiveBreakpoints(processor: (JSLineBreakpointHandler, XLineBreakpoint<*>) -> Unit) {
      val breakpointManager = XDebuggerManager.getInstance(session.project).breakpointManager
      for (breakpointHandler in getBreakpointHandlers()) {
        if (breakpointHandler is JSLineBreakpointHandler) {
          val breakpoints = runReadAction {
            breakpointManager.getBreakpoints(breakpointHandler.breakpointTypeClass).filter {
              (session as? XDebugSessionImpl)?.isBreakpointActive(it) != false
            }
          }
          for (breakpoint in breakpoints) {
            processor(breakpointHandler, breakpoint!!)
          }
        }
      }
    }
  }

  // Equality and hashCode use scriptId only, because ranges is declared in the body.
  data class ScriptRanges(val scriptId: CharSequence) {
    val ranges: MutableList<Pair<Int, Int>> = ArrayList()
  }

  private class SmartStepHandler(session: XDebugSession) : JavaScriptSmartStepIntoHandler(session) {
    override fun startStepInto(variant: FunctionStepIntoVariant, context: XSuspendContext?) {
      val debugProcess = mySession.debugProcess as JavaScriptDebugProcess<*>
      debugProcess.smartStepIntoState.startStepInto(variant, context)
    }

    override fun computeStepIntoVariants(position: XSourcePosition): Promise<List<FunctionStepIntoVariant>> {
      // With library skipping on, each variant's expression is evaluated in the top frame and
      // mapped to its function's script. Variants found in library scripts are dropped.
      return super.computeStepIntoVariants(position).thenAsync<List<FunctionStepIntoVariant>> { variantsList ->
        if (!JavaScriptDebuggerSettings.getInstance().isDoNotStepIntoLibraryCode) {
          return@thenAsync resolvedPromise<List<FunctionStepIntoVariant>>(variantsList)
        }

        val result = ArrayList<FunctionStepIntoVariant>()
        variantsList!!.map { variant ->
          val methodExpression = variant.methodExpression?.text!!
          isLibraryFunction(methodExpression).then { isLibrary ->
            if (!isLibrary) {
              result.add(variant)
            }
          }
        }.toList().all(result, true).then<List<FunctionStepIntoVariant>> { result }
      }
    }

    private fun isLibraryFunction(functionExpression: String): Promise<Boolean> {
      val debugProcess = mySession.debugProcess as JavaScriptDebugProcess<*>
      // Rejects when nothing is paused.
      val context = debugProcess.suspendContextView.get() ?: return rejectedPromise()
      val topFrame = context.activeVm.suspendContextManager.context!!.topFrame!!
      return topFrame.evaluateContext.evaluate(functionExpression)
        .thenAsync<FunctionValue> { (it.value as? FunctionValue)?.resolve() ?: rejectedPromise<FunctionValue>() }
        .thenAsync<Script> { function ->
          context.activeVm.scriptManager.findScriptById(function.scriptId.toString())?.let { resolvedPromise(it) } ?: rejectedPromise<Script>()
        }
        .then<Boolean> { script -> debugProcess.isLibraryFile(script) }
    }
  }

  inner class SmartStepIntoState {
    private val RUNTIME_TARGET_VARIABLE = "__jb_debug_smart_step_into_target"

    @Volatile
    private var target: SmartStepIntoTarget? = null

    /**
     * Returns true when the pause should be handled as a normal stop, and false when smart step
     * has consumed it. It consumes a pause by continuing the VM or by checking the target
     * asynchronously. Both processMatch and smartStepIntoFailed clear the target, so a later pass
     * through here with no target returns true.
     */
    fun processStepIntoFunction(vm: Vm, context: SuspendContext<*>, script: Script): Boolean {
      val target = target
      if (target != null) {
        // If a breakpoint is hit after leaving the initial frame, or on a different line of it,
        // the step stops there as if it had matched.
        if (context.breakpointsHit.isNotEmpty()) {
          if (!target.atInitialFrame) {
            return processMatch(context.topFrame)
          }

          val topFrame = context.topFrame
          if (topFrame == null || target.topFrameInitialLine != topFrame.line) {
            return processMatch(context.topFrame)
          }
        }

        val topFrame = context.topFrame ?: return smartStepIntoFailed("no top frame")

        if (compareFunctions(target.expectedFunction, topFrame, script)) {
          return processMatch(topFrame)
        }

        // checks at runtime whether the current function is the expected target
        val methodName: String? = topFrame.functionName
        if (target.expectedFunction.runtimeMethodInfo == null && methodName != null) {
          // Compares the function reached by name, either as a member of `this` or as a free name,
          // with the value that startStepInto stored in the helper variable. A match comes back as
          // the string "true".
          topFrame.evaluateContext.evaluate("(this && this.$methodName || $methodName) == $RUNTIME_TARGET_VARIABLE")
            .onProcessed {
              val matched = it?.value?.valueString == "true"
              if (if (matched) processMatch(topFrame) else processMismatch(target, topFrame, vm)) {
                debugEventListener.suspended(context)
              }
            }
          // The outcome arrives later. suspended() is called again only when the check ended smart
          // step by match or failure, so the target is null on that second pass and the pause is
          // shown.
          return false
        }
        return processMismatch(target, topFrame, vm)
      }
      return true
    }

    /**
     * While atInitialFrame is true, the top frame must still be the starting frame on the starting
     * line. Otherwise smart step is abandoned, and if not it steps in again. When atInitialFrame
     * is false, still being in the starting frame means the step in entered nothing; otherwise it
     * steps out.
     */
    private fun processMismatch(target: SmartStepIntoTarget, topFrame: CallFrame, vm: Vm): Boolean {
      if (target.atInitialFrame) {
        if (target.topFrameEqualityObject != topFrame.equalityObject ||
            target.topFrameInitialLine != topFrame.line) {
          return smartStepIntoFailed("initial frame lost")
        }
        continueVm(vm, StepAction.IN)
      }
      else {
        if (target.topFrameEqualityObject == topFrame.equalityObject) {
          return smartStepIntoFailed("step into failed")
        }
        continueVm(vm, StepAction.OUT)
      }

      // The flag flips after every continue, so stepping in and stepping out alternate until a
      // match or a failure.
      target.atInitialFrame = !target.atInitialFrame
      return false
    }

    private fun processMatch(topFrame: CallFrame?): Boolean {
      target = null
      // Resets the helper variable in the debuggee. The result of this evaluation is not awaited.
      topFrame?.evaluateContext?.evaluate("$RUNTIME_TARGET_VARIABLE = undefined")
      return true
    }

    private fun smartStepIntoFailed(message: String): Boolean {
      target = null
      LOG.warn("Smart step into failed: $message")
      return true
    }

    fun startStepInto(variant: FunctionStepIntoVariant, context: XSuspendContext?) {
      val contextView = context as? SuspendContextView
      val topFrame = contextView?.activeVm?.suspendContextManager?.context?.topFrame
      val equalityObject = topFrame?.equalityObject
      if (contextView != null && topFrame != null && equalityObject != null && variant.methodExpression?.text != null) {
        val methodExpression = variant.methodExpression?.text!!
        // onProcessed runs whether or not the assignment succeeded. The target is recorded and the
        // step in starts in both cases.
        topFrame.evaluateContext.evaluate("$RUNTIME_TARGET_VARIABLE = $methodExpression")
          .thenAsync { resolvedPromise(it.value) }
          .onError { LOG.warn(it) }
          .then { LOG.debug { "Smart step into target: ${variant.methodExpression?.text}" } }
          .onProcessed {
            target = SmartStepIntoTarget(variant, equalityObject, topFrame.line, false)
            continueVm(contextView.activeVm, StepAction.IN)
          }
        return
      }

      // Without a paused frame and its equality object, this becomes a plain step in with no
      // target.
      LOG.warn("Smart step into failed: can't evaluate equality object")
      if (contextView != null) {
        continueVm(contextView.activeVm, StepAction.IN)
      }
    }

    val isActive: Boolean get() = target != null
  }

  private class SmartStepIntoTarget(
    val expectedFunction: FunctionStepIntoVariant,
    val topFrameEqualityObject: Any,
    val topFrameInitialLine: Int,
    @field:Volatile var atInitialFrame: Boolean,
  )

  protected class WatchLastMethodReturnValueAction : ToggleAction(
    "",
    JSDebuggerBundle.message("action.watches.method.return.value.description"),
    null), DumbAware {
    private val myText: @NlsActions.ActionText String = JSDebuggerBundle.message("action.watches.method.return.value.enable")

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

    override fun update(e: AnActionEvent) {
      super.update(e)
      val presentation = e.getPresentation()
      // The constructor passes empty text, so the text is set on every update. The action is
      // always enabled.
      presentation.setEnabled(true)
      presentation.setText(myText)
    }

    override fun isSelected(e: AnActionEvent): Boolean {
      return JavaScriptDebuggerSettings.getInstance().isWatchReturnValues
    }

    override fun setSelected(e: AnActionEvent, state: Boolean) {
      val jsDebugProcess = getCurrentDebugProcess(e)
      if (jsDebugProcess != null) {
        // Updates the running process and also persists the setting.
        jsDebugProcess.returnValueManager.enable(state)
      }
      JavaScriptDebuggerSettings.getInstance().isWatchReturnValues = state
    }

    private fun getCurrentDebugProcess(e: AnActionEvent): JavaScriptDebugProcess<*>? {
      val session = DebuggerUIUtil.getSession(e)
      return session?.debugProcess as? JavaScriptDebugProcess<*>
    }
  }
}
