/*
 * Turns the parts of a debugger console message into deferred printer calls. Each public method
 * adds a task to the inherited tasks collection instead of printing, and flush then runs every
 * queued task. Values become printable entities, and objects load as a tree through a promise.
 * Stack traces print frame names padded to one width, and each frame is followed by a source link.
 * Link targets come either from debugger source info for a script or from a file found through the
 * parsed URL.
 */
package com.intellij.javascript.debugger.console

import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.execution.filters.OpenFileHyperlinkInfo
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.ide.browsers.OpenUrlHyperlinkInfo
import com.intellij.ide.util.PsiNavigationSupport
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.JsFileUtil
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url
import com.intellij.xdebugger.frame.XValue
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.DebuggerViewSupport
import org.jetbrains.debugger.EvaluateContext
import org.jetbrains.debugger.ScriptDebuggerUrls
import org.jetbrains.debugger.VariableContext
import org.jetbrains.debugger.VariableImpl
import org.jetbrains.debugger.VariableView
import org.jetbrains.debugger.getObjectValueDescription
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.values.ObjectValue
import org.jetbrains.debugger.values.Value
import org.jetbrains.debugger.values.ValueType
import org.jetbrains.wip.protocol.runtime.CallFrameValue
import org.jetbrains.wip.protocol.runtime.StackTraceValue

/**
 * The VM is the one that produced the message. It supplies evaluation contexts for printed values
 * and resolves script sources for links. The disposable root is handed to each object tree it
 * creates.
 */
class WebConsoleMessageBuilder(debugProcess: JavaScriptDebugProcess<*>,
                               private val messageVm: Vm,
                               internal val printer: MessagePrinter,
                               private val domPresentationProvider: WebConsoleView.DOMPresentationProvider?,
                               private val disposableRoot: Disposable) : ConsoleMessageBuilder(debugProcess) {
  override fun startMessage(contentType: ConsoleViewContentType, type: MessageType, source: String?) {
    tasks.add(StartMessageTask(contentType, source, this, type))
  }

  /**
   * Queues nothing, so the end of a message produces no printer call of its own.
   */
  override fun endMessage() {
  }

  override fun groupStart(groupName: String, collapsed: Boolean) {
    tasks.add { printer.startGroup(groupName, collapsed) }
  }

  override fun groupEnd() {
    tasks.add { printer.endGroup() }
  }

  override fun append(text: String, contentType: ConsoleViewContentType, style: String?) {
    tasks.add(AppendTextTask(text, contentType, this, style))
  }

  override fun increaseLastMessageRepeatCount() {
    tasks.add { this.printer.increaseLastMessageRepeatCount() }
  }

  override fun clear() {
    tasks.add { printer.clear() }
  }

  /**
   * Prints nothing when there is no trace, when the top segment has no frames, or when its first
   * frame's URL is the literal "undefined". Otherwise it makes two passes over the segment chain
   * and its parents. The first pass finds the longest frame name, so all segments pad to one
   * width. For example, with frames "foo" and "(anonymous function)" (20 characters), "foo" gets
   * 17 spaces before its link.
   */
  override fun printStackTrace(contentType: ConsoleViewContentType, stackTrace: StackTraceValue?) {
    if (stackTrace == null) {
      return
    }
    else if (stackTrace.callFrames().isEmpty() || "undefined" == stackTrace.callFrames().first().url()) {
      return
    }

    var maxNameLength = -1
    var currentStackTrace: StackTraceValue? = stackTrace
    while (currentStackTrace != null) {
      // maxOfOrNull yields null for a segment without frames, and that counts as 0.
      maxNameLength = maxOf(maxNameLength, currentStackTrace.callFrames().maxOfOrNull { frameName(it).length } ?: 0)
      currentStackTrace = currentStackTrace.parent
    }
    startTrace()
    currentStackTrace = stackTrace
    while (currentStackTrace != null) {
      // Only parent segments, which are async continuations, get a header line built from their
      // description before their frames.
      if (currentStackTrace != stackTrace) {
        val text = JSDebuggerBundle.message("js.frame.async", currentStackTrace.description)
        append(text, contentType)
        newLine()
      }

      for (frame in currentStackTrace!!.callFrames()) {
        val s = frameName(frame)
        append(s, contentType)
        // pad function names so that the links line up
        append(StringUtil.repeatSymbol(' ', maxNameLength - s.length))
        append("\t", contentType)
        // resolveToScript is true, so frame links try the debugger's source mapping before falling
        // back to the plain URL.
        addHyperLink(frame.url(), frame.lineNumber, frame.columnNumber, frame.functionName(), true, frame.scriptId())
        newLine()
      }
      currentStackTrace = currentStackTrace!!.parent
    }
    endTrace()
  }

  private fun startTrace() {
    tasks.add { printer.startTrace() }
  }

  private fun endTrace() {
    tasks.add { printer.endTrace() }
  }

  private fun frameName(frame: CallFrameValue) = frame.functionName().ifEmpty { "(anonymous function)" }

  /**
   * The entity is built now, but printing waits for flush. A value that yields no entity adds no
   * task.
   */
  override fun printValue(value: XValue, xmlView: Boolean) {
    val entity = prepareValueEntity(value, xmlView) ?: return
    tasks.add { printer.print(entity) }
  }

  /**
   * Returns null unless the value is a VariableView holding a non-null value. The content type
   * comes from the value's key. Objects become a tree entity whose content arrives through a
   * promise. Other values become plain text.
   */
  private fun prepareValueEntity(xValue: XValue, xmlView: Boolean): PrintableEntity? {
    if (xValue !is VariableView) {
      return null
    }

    val value: Value = xValue.value ?: return null
    val key = JavaScriptDebuggerConsoleExecuteActionHandler.getValueKey(value)
    var contentType = ConsoleViewContentType.getConsoleViewType(key)
    val entity: PrintableEntity

    if (value is ObjectValue) {
      val tree = TreeRoot(xValue.variableName, contentType, xValue, debugProcess, disposableRoot)
      var promise: Promise<out PrintableEntity?> = tree.loadPromise

      // A DOM node in XML view uses the provider's node presentation instead of the tree's load
      // promise. The tree is still passed to the deferred entity with it.
      if (value.type === ValueType.NODE && domPresentationProvider != null && xmlView) {
        promise = domPresentationProvider.getNodePresentation(value).then { it?.let { presentation -> DOMNode.createDOMNode(presentation, domPresentationProvider, contentType) } }
      }

      entity = DeferredEntity(promise, tree)
    }
    else {
      //noinspection SpellCheckingInspection
      val text = value.valueString ?: "undefined"
      // A missing value string and the literal string "undefined" both print as "undefined" in the
      // info content type instead of the value's own type.
      if (text == "undefined") {
        contentType = ConsoleViewContentType.getConsoleViewType(ConsoleMessageBuilder.CONSOLE_INFO_KEY)
      }

      entity = Text(text, contentType)
    }
    return entity
  }

  /**
   * The display name is the evaluated expression when one is given, else the value's own text. The
   * value is wrapped in a VariableView whose context is bound to this message's VM, so it prints
   * like any other value.
   */
  override fun printAndStoreValueToInspect(value: Value, expression: String?, contentType: ConsoleViewContentType, xmlView: Boolean) {
    val text = if (value is ObjectValue) getObjectValueDescription(value) else value.valueString!!
    val name = expression ?: text
    printValue(VariableView(VariableImpl(name, value), object : VariableContext {
      // Evaluated on each access. It throws only at that moment if the VM has no evaluation
      // context, not when the view is created.
      override val evaluateContext: EvaluateContext
        get() = messageVm.evaluateContext
                ?: throw IllegalStateException("global evaluation context is null, vm ${messageVm}, vm class ${messageVm::class.java.name}")

      override fun watchableAsEvaluationExpression() = false

      override val viewSupport: DebuggerViewSupport
        get() = debugProcess.debuggerViewSupport

      override val vm: Vm?
        get() = messageVm
    }),
          xmlView)
  }

  /**
   * Link target and text are resolved immediately, and only the printing is queued. This link is
   * tagged MESSAGE, while addHyperLink tags its links SOURCE.
   */
  override fun addMessageLink(url: String, suggestedLine: Int, suggestedColumn: Int, functionName: String?, resolveToScript: Boolean, scriptId: String?) {
    val result = createLinkInfo(url, suggestedLine, suggestedColumn, functionName, resolveToScript, scriptId)
    tasks.add { printMessageHyperlink(result.second, result.first, LinkType.MESSAGE) }
  }

  override fun addHyperLink(url: String, suggestedLine: Int, suggestedColumn: Int, functionName: String?, resolveToScript: Boolean, scriptId: String?) {
    val result = createLinkInfo(url, suggestedLine, suggestedColumn, functionName, resolveToScript, scriptId)
    tasks.add { printMessageHyperlink(result.second, result.first, LinkType.SOURCE) }
  }

  override fun addHyperLink(hyperlinkText: String, info: HyperlinkInfo?) {
    tasks.add { printMessageHyperlink(hyperlinkText, info, LinkType.SOURCE) }
  }

  /**
   * The shown text is the trimmed URL. Clicking opens the full URL in the browser of the debug
   * connection.
   */
  override fun printBrowserLink(url: String) {
    tasks.add {
      printMessageHyperlink(JsFileUtil.trimTitle(url), OpenUrlHyperlinkInfo(url, debugProcess.connection.browser), LinkType.SOURCE)
    }
  }

  private fun printMessageHyperlink(hyperlinkText: String, info: HyperlinkInfo?, linkType: LinkType) {
    printer.print(HyperLink(hyperlinkText, ConsoleViewContentType.NORMAL_OUTPUT, info, linkType))
  }

  /**
   * Returns the navigation info and the link text. Source info, when resolution is requested and
   * found, replaces the suggested line and supplies the file. Otherwise the URL is parsed and
   * mapped to a file. Such a link opens the file at offset 0, and it gets no navigation info when
   * no file is found.
   */
  private fun createLinkInfo(url: String, suggestedLine: Int, suggestedColumn: Int, functionName: String?,
                             resolveToScript: Boolean, scriptId: String?): Pair<HyperlinkInfo?, String> {
    var line = suggestedLine
    val column = suggestedColumn
    val sourceInfo = if (resolveToScript) debugProcess.getSourceInfo(messageVm, scriptId, url, functionName, line, column) else null
    var file: VirtualFile? = null
    var hyperlinkInfo: HyperlinkInfo? = null
    val parsedUrl: Url?
    if (sourceInfo == null) {
      parsedUrl = ScriptDebuggerUrls.parse(url, true)
      file = if (parsedUrl == null) null else debugProcess.findFile(parsedUrl)
      if (file != null) {
        val navigatable = PsiNavigationSupport.getInstance().createNavigatable(debugProcess.session.project, file, 0)!!
        hyperlinkInfo = HyperlinkInfo { navigatable.navigate(true) }
      }
    }
    else {
      file = sourceInfo.file
      line = sourceInfo.line
      // With source info, the link text comes from the file name, or from the raw URL if there is
      // no file, never from a parsed URL.
      parsedUrl = null
      val project = debugProcess.session.project
      hyperlinkInfo = OpenFileHyperlinkInfo(sourceInfo.createNavigatable(project))
    }
    return Pair(hyperlinkInfo, getLinkText(parsedUrl, file, url, line))
  }

  private fun getLinkText(parsedUrl: Url?, file: VirtualFile?, rawUrl: String, line: Int): String {
    val name: String = when {
      file != null -> file.name
      else -> parsedUrl?.trimParameters()?.toDecodedForm() ?: rawUrl
    }

    return StringUtil.shortenPathWithEllipsis(name, 25, true) + (if (line < 0) "" else ":${line + 1}")
  }

  /**
   * Runs each queued task in the collection's iteration order. Tasks added by the calls above
   * print nothing until this is called.
   */
  override fun flush() {
    tasks.forEach { it() }
  }
}
