/*
 * Collects a console message as a queue of tasks and replays them against a ConsoleView when flush
 * runs. Text, group markers, indentation and source links are queued rather than printed, so
 * indentLevel and hasNewLines change at flush time in queue order. Source links are resolved to a
 * file and position when queued. At flush their annotations are registered with the shared gutter
 * provider at the console's current content offset, and a flush that printed multi-line text
 * records its offset range as related lines.
 */
package com.intellij.javascript.debugger.console.legacy

import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.execution.process.AnsiEscapeDecoder
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.console.ConsoleMessageBuilder
import com.intellij.javascript.debugger.console.MessageType
import com.intellij.openapi.editor.LazyRangeMarkerFactory
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.xdebugger.frame.XValue
import org.jetbrains.debugger.ScriptDebuggerUrls
import org.jetbrains.debugger.values.Value
import org.jetbrains.wip.protocol.runtime.CallFrameValue
import org.jetbrains.wip.protocol.runtime.StackTraceValue

class EditorConsoleMessageBuilder(
  private val consoleView: ConsoleView,
  debugProcess: JavaScriptDebugProcess<*>,
  private val gutterProvider: EditorConsoleGutterProvider
) : ConsoleMessageBuilder(debugProcess) {
  /**
   * Set by queued append tasks during flush, and read and reset by flush itself.
   */
  private var hasNewLines = false
  private var indentLevel = 0

  override fun startMessage(contentType: ConsoleViewContentType, type: MessageType, source: String?) {}

  override fun endMessage() {
    newLine()
  }

  /**
   * Queued so the evaluated value prints in order with the surrounding text.
   */
  override fun printAndStoreValueToInspect(value: Value, expression: String?, contentType: ConsoleViewContentType, xmlView: Boolean) {
    tasks.add { debugProcess.getGlobalEvaluator().printAndStoreValueToInspect(value, expression, contentType, consoleView) }
  }

  override fun printValue(value: XValue, xmlView: Boolean) = throw UnsupportedOperationException()

  override fun append(text: String, contentType: ConsoleViewContentType, style: String?) {
    tasks.add {
      // A lone "\n" does not count: "a\nb" sets the flag but "\n" alone does not, so only text
      // with an embedded line break marks the flush as related lines.
      if (text.length > 1 && text.contains('\n')) {
        hasNewLines = true
      }
      val decoder = AnsiEscapeDecoder()
      // Each chunk is printed with the content type built from its decoded ANSI attributes; the
      // contentType argument is not used here.
      decoder.escapeText(text, ProcessOutputTypes.STDOUT) { textChunk, attributes ->
        val contentType = ConsoleViewContentType.getConsoleViewType(attributes)
        consoleView.print(textChunk, contentType)
      }
    }
  }

  override fun increaseLastMessageRepeatCount() {}

  override fun clear() {
    gutterProvider.doClear()
    consoleView.clear()
  }

  override fun printStackTrace(contentType: ConsoleViewContentType, stackTrace: StackTraceValue?) {
    if (stackTrace == null) return
    // Nothing is printed for a trace with no frames or whose top frame has the URL string
    // "undefined".
    if (stackTrace.callFrames().isEmpty() || "undefined" == (stackTrace.callFrames().first() as CallFrameValue).url()) return
    newLine()
    indentLevel++
    var currentStackTrace: StackTraceValue? = stackTrace
    // Walks the parent chain, and every trace after the first gets an "Async call from" header
    // with its description.
    while (currentStackTrace != null) {
      if (currentStackTrace != stackTrace) {
        append("Async call from ${currentStackTrace.description}", contentType, null)
        newLine()
      }
      for (frame in currentStackTrace.callFrames()) {
        printIndent()
        val name = frame.functionName().let { if (it.isEmpty()) "(anonymous function)" else it }
        append(name, contentType, null)
        append("\t", contentType, null)
        // The link is given the raw function name, so an empty name stays empty here even though
        // "(anonymous function)" was printed.
        addHyperLink(frame.url(), frame.lineNumber, frame.columnNumber, frame.functionName(), true, frame.scriptId())
        newLine()
      }
      currentStackTrace = currentStackTrace.parent
    }
    indentLevel--
  }

  override fun groupStart(groupName: String, collapsed: Boolean) {
    tasks.add {
      indentLevel++
      consoleView.print("> $groupName", ConsoleViewContentType.SYSTEM_OUTPUT)
    }
  }

  override fun groupEnd() {
    tasks.add {
      indentLevel--
      if (indentLevel < 0) indentLevel = 0
      consoleView.print("<", ConsoleViewContentType.SYSTEM_OUTPUT)
    }
  }

  override fun addMessageLink(url: String, suggestedLine: Int, suggestedColumn: Int, functionName: String?,
                              resolveToScript: Boolean, scriptId: String?) = addHyperLink(url , suggestedLine, suggestedColumn, functionName, resolveToScript, scriptId)

  override fun addHyperLink(url: String, suggestedLine: Int, suggestedColumn: Int, functionName: String?, resolveToScript: Boolean, scriptId: String?) {
    // Source info is looked up only when resolveToScript is set and an active or main VM exists;
    // otherwise the URL is parsed below.
    val sourceInfo = if (resolveToScript) debugProcess.activeOrMainVm?.let { debugProcess.getSourceInfo(it, scriptId, url, functionName, suggestedLine, suggestedColumn) } else null

    @Suppress("NAME_SHADOWING")
    var suggestedLine = suggestedLine
    @Suppress("NAME_SHADOWING")
    var suggestedColumn = suggestedColumn
    var file: VirtualFile? = null
    var parsedUrl: Url? = null
    if (sourceInfo == null) {
      parsedUrl = ScriptDebuggerUrls.parse(url, true)
      file = parsedUrl?.let { debugProcess.findFile(it) }
    }
    else {
      file = sourceInfo.file
      suggestedLine = sourceInfo.line
      suggestedColumn = sourceInfo.column
    }
    val project = debugProcess.session.project
    // Three cases: with no file, a URL annotation is made (an unparsable URL if parsing failed); a
    // negative line gives a file annotation without a range marker; otherwise a lazy range marker
    // tracks the position.
    val annotation = if (file == null) {
      Annotation(parsedUrl ?: Urls.newUnparsable(url), suggestedLine, suggestedColumn)
    }
    else if (suggestedLine < 0) {
      Annotation(file, suggestedLine, suggestedColumn, null)
    }
    else {
      Annotation(file, suggestedLine, suggestedColumn,
                 LazyRangeMarkerFactory.getInstance(project).createRangeMarker(file, suggestedLine, suggestedColumn, false))
    }
    tasks.add {
      // At flush time an annotation already registered for the same file, line and column is
      // reused, and the last argument is true only when none was found.
      val existingAnno =
        if (annotation.line < 0 || annotation.file == null) null else gutterProvider.lineToAnnotation.find(annotation.file!!, annotation.line,
                                                                                                           annotation.column)
      gutterProvider.lineToAnnotation.add(consoleView.contentSize, LineAnnotation(existingAnno ?: annotation, 0), existingAnno == null)
    }
  }

  override fun addHyperLink(hyperlinkText: String, info: HyperlinkInfo?): Unit = TODO("Not supported by legacy console")

  override fun printBrowserLink(url: String): Unit = TODO("Not supported by legacy console")

  private fun printIndent() {
    tasks.add {
      doPrintIndent()
    }
  }

  private fun doPrintIndent() {
    var l = indentLevel
    // Two spaces per level, so level 2 prints four spaces.
    while (l-- > 0) {
      consoleView.print("  ", ConsoleViewContentType.SYSTEM_OUTPUT)
    }
  }

  override fun flush() {
    // Taken before any task runs, so the related-lines range covers all of this flush's output.
    val startOffset = consoleView.contentSize
    hasNewLines = false
    try {
      if (indentLevel != 0) {
        doPrintIndent()
      }
      for (task in tasks) {
        task()
      }
    }
    finally {
      // This runs in finally, so a task that throws still gets its printed range recorded and the
      // flag is cleared for the next flush.
      val markAsRelatedLines = hasNewLines
      hasNewLines = false
      if (markAsRelatedLines) {
        val endOffset = consoleView.contentSize
        gutterProvider.relatedLines.add(startOffset, endOffset)
      }
    }
  }
}
