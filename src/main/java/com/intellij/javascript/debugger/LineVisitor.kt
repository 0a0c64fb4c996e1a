/*
 * Walks the JavaScript PSI on a source line, from a given offset to the line end, and passes each
 * element found there to the subclass's visitor methods. visit stores the document and position
 * first, so createSourcePosition and subclass callbacks can read them during the walk; reading
 * those delegated properties before any visit throws. The walk climbs from the start element to an
 * ancestor covering the range, then recurses through its children. It prunes subtrees outside the
 * range and halts once isStopped is set.
 */
package com.intellij.javascript.debugger

import com.intellij.lang.javascript.psi.JSElementVisitor
import com.intellij.lang.javascript.psi.JSReturnStatement
import com.intellij.openapi.editor.Document
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.xdebugger.XSourcePosition
import kotlin.jvm.JvmField
import kotlin.properties.Delegates
import org.jetbrains.debugger.PsiVisitors
import org.jetbrains.debugger.SourceInfo

abstract class LineVisitor : JSElementVisitor(), PsiVisitors.Visitor<Any?> {
  protected var document: Document by Delegates.notNull()
    private set

  protected var position: XSourcePosition by Delegates.notNull()
    private set

  /**
   * Subclasses set this to end the walk early; every element visited afterwards is skipped.
   */
  @JvmField
  protected var isStopped = false

  protected fun createSourcePosition(element: PsiElement): SourceInfo {
    val linePosition = position
    val offset = element.textOffset
    // The column is the element's offset minus the line's start offset: an element at offset 120
    // on a line starting at 100 gets column 20.
    return SourceInfo(linePosition.file, linePosition.line, offset - document.getLineStartOffset(linePosition.line), offset)
  }

  override fun visit(position: XSourcePosition, elementAtStart: PsiElement, positionOffset: Int, document: Document): Any? {
    this.document = document
    this.position = position

    val end = document.getLineEndOffset(position.line)

    // climb to the topmost parent that starts before the position and ends after the line
    var topmostPossibleParent: PsiElement? = elementAtStart
    while (topmostPossibleParent != null && topmostPossibleParent !is PsiFile && (topmostPossibleParent.node.startOffset >= positionOffset || topmostPossibleParent.node.textRange.endOffset <= end)) {
      topmostPossibleParent = topmostPossibleParent.parent
    }

    if (topmostPossibleParent != null) {
      topmostPossibleParent.acceptChildren(object : BaseCollector() {
        private fun process(element: PsiElement): Boolean {
          if (isStopped) {
            return false
          }

          val range = element.node.textRange
          // Elements overlapping the span from positionOffset to the line end are descended into.
          // Only those starting at or after positionOffset reach the outer visitor, so an
          // enclosing element that straddles the position is searched but not reported.
          if (range.endOffset > positionOffset && range.startOffset < end) {
            if (range.startOffset >= positionOffset) {
              element.accept(this@LineVisitor)
            }
            return true
          }
          else {
            return false
          }
        }

        override fun visitJSReturnStatement(element: JSReturnStatement) {
          if (process(element)) {
            val expression = element.expression
            if (expression != null) {
              // Only the returned expression is passed on for further walking, not the statement's
              // other children.
              super.visitElement(expression)
            }
          }
        }

        override fun visitElement(element: PsiElement) {
          if (process(element)) {
            super.visitElement(element)
          }
        }
      })
    }

    return null
  }
}
