/*
 * Runs JavaScript typed into a debugger console and prints the outcome through ConsolePrinter.
 * Each command goes one of two ways. A WebConsoleView uses the debug process's XDebugger
 * evaluator. Any other console uses the evaluate context of the selected call frame, or of the VM.
 * Results reach the printer through coroutines launched in the supplied scope. The success path
 * refreshes the shared local and global variable holders and rebuilds the session views. A session
 * listener keeps the input fragment's PSI context set to the element at the current debugger
 * position.
 */
package com.intellij.javascript.debugger.console

import com.intellij.execution.console.BaseConsoleExecuteActionHandler
import com.intellij.execution.console.ConsoleHistoryController
import com.intellij.execution.console.LanguageConsoleView
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.ide.DataManager
import com.intellij.javascript.debugger.GlobalVariablesHolder
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.LocalVariablesHolder
import com.intellij.lang.javascript.psi.impl.JSExpressionCodeFragmentImpl
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.command.impl.UndoManagerImpl
import com.intellij.openapi.command.undo.DocumentReferenceManager
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors
import com.intellij.openapi.util.Key
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebugSessionListener
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import com.intellij.xdebugger.frame.XValue
import org.jetbrains.debugger.EvaluateResult
import org.jetbrains.debugger.RejectErrorReporter
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.frame.CallFrameView
import org.jetbrains.debugger.values.Value
import org.jetbrains.debugger.values.ValueType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class JavaScriptDebuggerConsoleExecuteActionHandler(
  debugProcess: JavaScriptDebugProcess<*>,
  private val coroutineScope: CoroutineScope,
  val consolePrinter: ConsolePrinter,
) : BaseConsoleExecuteActionHandler(true) {

  /**
   * A bound property reference, so every call reads connection.vm afresh instead of keeping the VM
   * that existed at construction.
   */
  private val vmSupplier: () -> Vm? = debugProcess.connection::vm

  val localVariables: LocalVariablesHolder = LocalVariablesHolder(vmSupplier)
  /**
   * Built on first access and updated once then; later refreshes come from executeSuccessHandler
   * after each successful evaluation.
   */
  val globalVariables: GlobalVariablesHolder by lazy {
    GlobalVariablesHolder(vmSupplier).apply { update() }
  }

  init {
    debugProcess.session.addSessionListener(object : XDebugSessionListener {
      private fun updateConsoleContext() {
        // Cleared on every session event; executeSuccessHandler sets it again only while the
        // evaluated frame is still the current one.
        localVariables.callFrame = null

        val session = debugProcess.session
        // Without a language console the method returns here, with the local frame already
        // cleared.
        val javaScriptShell = debugProcess.getJSConsoleView(false) as? LanguageConsoleView ?: return
        val position = session.currentPosition
        runReadAction {
          // Checked inside the read action so no PSI of a disposed project is touched.
          if (session.project.isDisposed) {
            return@runReadAction
          }

          val psiFile = javaScriptShell.file as JSExpressionCodeFragmentImpl
          // A null position or a negative offset means no usable location, so the fragment loses
          // its context.
          if (position == null || position.offset < 0) {
            psiFile.context = null
          }
          else {
            psiFile.context = PsiManager.getInstance(session.project).findFile(position.file)?.findElementAt(position.offset)
          }
        }
      }

      override fun stackFrameChanged() = updateConsoleContext()

      override fun sessionStopped() = updateConsoleContext()

      override fun sessionResumed() = updateConsoleContext()

      override fun sessionPaused() = updateConsoleContext()
    })
  }

  /** The PSI file of the console's input line, bound to this handler. */
  fun createPsiFile(project: Project, virtualFile: VirtualFile): PsiFile = JavaScriptConsolePsiFile(project, virtualFile, this)

  /**
   * Blank input is not sent for evaluation.
   */
  override fun isEmptyCommandExecutionAllowed(): Boolean {
    return false
  }

  /**
   * A WebConsoleView does its own sequence instead of the base one. It echoes the input, drops
   * undo actions for the input document, records history and then evaluates.
   */
  override fun runExecuteAction(consoleView: LanguageConsoleView) {
    if (consoleView !is WebConsoleView) {
      super.runExecuteAction(consoleView)
      return
    }

    beforeExecution(consoleView)

    // The echoed text is the command that is stored and evaluated.
    val text = consoleView.printInputFromExecutionEditor()

    (UndoManager.getInstance(consoleView.project) as UndoManagerImpl).invalidateActionsFor(
      DocumentReferenceManager.getInstance().create(consoleView.currentEditor.document)
    )

    ConsoleHistoryController.addToHistory(consoleView, text)

    execute(text, consoleView)
  }

  override fun execute(text: String, console: LanguageConsoleView) {
    val context = DataManager.getInstance().getDataContext(console.component)

    // With no debug session in the component's data context, the command is silently dropped.
    val session = XDebugSession.DATA_KEY.getData(context) ?: return
    val debugProcess = session.debugProcess as JavaScriptDebugProcess<*>
    val currentStackFrame = session.currentStackFrame
    val callFrameView = currentStackFrame as? CallFrameView
    // Throws if the process has neither an active nor a main VM.
    val vm = debugProcess.activeOrMainVm!!
    // Both evaluator callbacks only launch a coroutine, so printing happens in coroutineScope
    // rather than on the callback's thread.
    if (console is WebConsoleView) {
      debugProcess.evaluator!!
        .evaluate(text, object : XDebuggerEvaluator.XEvaluationCallback {
          override fun errorOccurred(errorMessage: String) {
            coroutineScope.launch { handleErrorOccurred(vm, errorMessage) }
          }

          override fun evaluated(result: XValue) {
            coroutineScope.launch { handleEvaluated(vm, result, callFrameView, session, debugProcess) }
          }
        }, null)
    }
    else {
      // Prefers the selected frame's context, so locals are visible. With no CallFrameView it
      // falls back to the VM's context, which must exist.
      val evaluateContext = callFrameView?.evaluateContext ?: vm.evaluateContext!!
      evaluateContext
        .evaluate(text, null, true, session.project)
        .onSuccess { result -> coroutineScope.launch { handleEvaluateResult(vm, result, debugProcess, text, console, callFrameView, session) } }
        .onError { error -> coroutineScope.launch { handleEvaluateError(vm, error) } }
    }
  }

  private suspend fun handleErrorOccurred(vm: Vm, errorMessage: String) {
    consolePrinter.print(vm) { executeErrorHandler(this, errorMessage) }
  }

  private suspend fun handleEvaluated(
    vm: Vm,
    result: XValue,
    callFrameView: CallFrameView?,
    session: XDebugSession,
    debugProcess: JavaScriptDebugProcess<*>,
  ) {
    consolePrinter.printValue(vm, result) { executeSuccessHandler(this, callFrameView, session, debugProcess) }
  }

  private suspend fun handleEvaluateResult(
    vm: Vm,
    result: EvaluateResult,
    debugProcess: JavaScriptDebugProcess<*>,
    text: String,
    console: LanguageConsoleView,
    callFrameView: CallFrameView?,
    session: XDebugSession,
  ) {
    consolePrinter.printEvaluateResult(vm, result, debugProcess, text, console) {
      executeSuccessHandler(this, callFrameView, session, debugProcess)
    }
  }

  private suspend fun handleEvaluateError(vm: Vm, error: Throwable) {
    consolePrinter.print(vm) { executeErrorHandler(this, error.message ?: error.toString()) }
  }

  private fun executeSuccessHandler(
    messageBuilder: ConsoleMessageBuilder,
    callFrameView: CallFrameView?,
    session: XDebugSession,
    debugProcess: JavaScriptDebugProcess<*>,
  ) {
    // Opens a normal-output message typed as evaluation output.
    messageBuilder.startMessage(ConsoleViewContentType.NORMAL_OUTPUT, MessageType.EVAL_OUT)

    // Zero-Width Non-Joiner (U+200C) codepoint marks the evaluation output
    messageBuilder.append("\u200C")

    // Globals are refreshed after every successful evaluation, because the command may have
    // created or changed them.
    globalVariables.update()

    var updateCurrentFrame = false
    // Locals are refreshed only if the frame used for evaluation is still current. If the user
    // stepped to another frame meanwhile, this block is skipped and the views are simply rebuilt.
    if (callFrameView == session.currentStackFrame && callFrameView != null) {
      val callFrame = callFrameView.callFrame
      localVariables.callFrame = callFrame

      val localScope = getLocalScope(callFrame)
      if (localScope != null) {
        updateCurrentFrame = true
        // The scope's caches are cleared first, so that the update and the rebuild read fresh
        // values. A failure is passed to the session's error reporter, and the views are not
        // rebuilt on that path.
        localScope.variablesHost.clearCaches().onSuccess {
          localVariables.update()
          debugProcess.session.rebuildViews()
        }.onError(RejectErrorReporter(session))
      }
    }

    // Covers the cases with no frame, a changed frame or no local scope, where nothing
    // asynchronous will rebuild the views.
    if (!updateCurrentFrame) {
      debugProcess.session.rebuildViews()
    }
  }

  /**
   * Every piece of the error entry is appended as error output, including the marker, the message
   * and the closing newline.
   */
  private fun executeErrorHandler(messageBuilder: ConsoleMessageBuilder, errorMessage: String) {
    messageBuilder.startMessage(ConsoleViewContentType.ERROR_OUTPUT, MessageType.EVAL_OUT)

    // Zero-Width Non-Joiner (U+200C) codepoint marks the evaluation output
    messageBuilder.append("\u200C", ConsoleViewContentType.ERROR_OUTPUT)
    messageBuilder.append(errorMessage, ConsoleViewContentType.ERROR_OUTPUT)
    messageBuilder.append("\n", ConsoleViewContentType.ERROR_OUTPUT)
  }

  companion object {
    /**
     * Only the string key is private; the number and keyword keys are public.
     */
    private val STRING_KEY: Key<Any?> = Key("JS_DEBUG_STRING")
    val NUMBER_KEY: Key<Any?> = Key("JS_DEBUG_NUMBER")
    val KEYWORD_KEY: Key<Any?> = Key("JS_DEBUG_KEYWORD")

    /**
     * Runs once when the companion is initialized, binding each key to the editor's number, string
     * or keyword color.
     */
    init {
      ConsoleViewContentType.registerNewConsoleViewType(NUMBER_KEY, DefaultLanguageHighlighterColors.NUMBER)
      ConsoleViewContentType.registerNewConsoleViewType(STRING_KEY, DefaultLanguageHighlighterColors.STRING)
      ConsoleViewContentType.registerNewConsoleViewType(KEYWORD_KEY, DefaultLanguageHighlighterColors.KEYWORD)
    }

    /**
     * Picks a highlighting key for a result value. For example, BIGINT gives NUMBER_KEY and NULL
     * gives KEYWORD_KEY. Any type not listed falls back to plain STDOUT output.
     */
    fun getValueKey(value: Value): Key<*> {
      return when (value.type) {
        ValueType.NUMBER, ValueType.BIGINT -> NUMBER_KEY
        ValueType.STRING -> STRING_KEY
        ValueType.BOOLEAN, ValueType.UNDEFINED, ValueType.NULL, ValueType.SYMBOL -> KEYWORD_KEY
        else -> ProcessOutputTypes.STDOUT
      }
    }
  }
}
