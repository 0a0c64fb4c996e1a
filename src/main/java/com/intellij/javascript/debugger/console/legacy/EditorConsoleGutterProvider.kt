package com.intellij.javascript.debugger.console.legacy

import com.intellij.execution.console.GutterContentProvider
import com.intellij.execution.ui.ConsoleView
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.SegmentList
import com.intellij.openapi.editor.Editor
import java.awt.Graphics
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read

/**
 * The gutter of the editor-based debugger console: beside each message, the place it came from (clicking it opens the place) and
 * how often it repeated. Lines of one multi-line message are kept together; without [isLineRelationshipComputable] every line is
 * set apart.
 */
class EditorConsoleGutterProvider(private val debugProcess: JavaScriptDebugProcess<*>,
                                  private val lock: ReentrantReadWriteLock,
                                  private val isLineRelationshipComputable: Boolean) : GutterContentProvider() {
  val lineToAnnotation: LineAnnotationMaps = LineAnnotationMaps()

  /** The console text ranges of messages printed over several lines. */
  val relatedLines: SegmentList = SegmentList()

  fun doClear() {
    lineToAnnotation.clear()
    relatedLines.clear()
  }

  fun increaseLastMessageRepeatCount(console: ConsoleView) {
    lock.read { lineToAnnotation.getLast()?.second?.let { it.repeatCount++ } }
  }

  override fun hasText(): Boolean = !lineToAnnotation.isEmpty()

  override fun getText(line: Int, editor: Editor): String? = lock.read {
    val annotation = lineToAnnotation.get(line, editor) ?: return@read null
    annotation.anno.text + if (annotation.repeatCount > 0) " (${annotation.repeatCount + 1})" else ""
  }

  override fun getToolTip(line: Int, editor: Editor): String? = lock.read {
    val anno = lineToAnnotation.get(line, editor)?.anno ?: return@read null
    anno.file?.presentableUrl ?: anno.url?.toDecodedForm()
  }

  override fun doAction(line: Int, editor: Editor) {
    val position = lock.read { lineToAnnotation.get(line, editor)?.anno?.position } ?: return
    position.createNavigatable(debugProcess.session.project).navigate(true)
  }

  override fun drawIcon(line: Int, g: Graphics, y: Int, editor: Editor): Boolean = false

  override fun isShowSeparatorLine(line: Int, editor: Editor): Boolean {
    if (!isLineRelationshipComputable) {
      return true
    }
    val document = editor.document
    if (line + 1 >= document.lineCount) {
      return true
    }
    // A line inside a multi-line message is joined to the next one when that one belongs to the same message.
    val index = lock.read { relatedLines.getRangeIndex(document.getLineEndOffset(line)) }
    return index == -1 || lock.read { relatedLines.getRangeIndex(document.getLineStartOffset(line + 1)) } != index
  }
}
