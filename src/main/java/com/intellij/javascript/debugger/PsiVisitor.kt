/*
 * Works out where a line breakpoint should be set: the whole line, a column on it, or the first
 * breakable expression of lambdas on that line. getPositionsInLine reads lambdaOrdinal from the
 * breakpoint's JavaScript properties. With null it returns the line plus every lambda, with -1
 * only the line, and with a non-negative value only that lambda. getFirstBreakableElement finds
 * the expression where a lambda's breakpoint lands.
 */
package com.intellij.javascript.debugger

import com.intellij.javascript.debugger.breakpoints.JavaScriptBreakpointType
import com.intellij.javascript.debugger.breakpoints.JavaScriptLineBreakpointProperties
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiElement
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import org.jetbrains.debugger.PsiVisitors
import org.jetbrains.debugger.SourceInfo
import java.util.ArrayList

/**
 * Scans the function's direct children and returns the first that is an expression, skipping the
 * name and parameter list; it returns null if there is none.
 */
internal fun getFirstBreakableElement(function: JSFunction): PsiElement? {
  var psiChild = function.firstChild
  while (psiChild != null) {
    // nameIdentifier and parameterList can be here
    if (psiChild is JSExpression) {
      return psiChild
    }
    psiChild = psiChild.nextSibling
  }
  return null
}

fun getPositionsInLine(breakpoint: XLineBreakpoint<*>, project: Project): List<SourceInfo> {
  val position = breakpoint.sourcePosition
  if (position == null) {
    return emptyList()
  }

  val result = ArrayList<SourceInfo>()
  val properties = breakpoint.properties
  val ordinal = if (properties is JavaScriptLineBreakpointProperties) properties.lambdaOrdinal else null
  // A line-level position is added only when no ordinal is set or it is -1.
  if (ordinal == null || ordinal == -1) {
    // 1) a breakpoint of another type - create it with the column of its position
    // 2) otherwise - create it without a column
    if (breakpoint.getType() !is JavaScriptBreakpointType && breakpoint.properties !is JavaScriptLineBreakpointProperties) {
      // The document is read inside a read action; the column is the offset minus the line start,
      // for example 130 − 120 = 10.
      val lineColumn = ApplicationManager.getApplication().runReadAction(Computable {
        val document = FileDocumentManager.getInstance().getDocument(position.file)
        if (document != null) position.offset - document.getLineStartOffset(position.line) else null
      })

      // A null or negative column falls back to a position without a column below.
      if (lineColumn != null && lineColumn >= 0) {
        result.add(SourceInfo(position.file, position.line, lineColumn))
        return result
      }
    }
    result.add(SourceInfo(position.file, position.line))
  }

  // With -1 no lambdas are visited; with null every lambda on the line is added.
  if (ordinal == null || ordinal >= 0) {
    PsiVisitors.visit(position, project, object : LambdaInLineVisitor() {
      override fun process(element: JSFunction, firstBreakable: PsiElement) {
        // interested in UNSPECIFIED or EXACTLY, select every lambda in the row
        if (ordinal != null && ordinal != lambdaOrdinal) {
          lambdaOrdinal++
          return
        }

        val lambdaPosition = createSourcePosition(firstBreakable)
        if (ordinal != null && ordinal == lambdaOrdinal) {
          // the requested lambda is found, stop visiting
          isStopped = true
        }
        result.add(lambdaPosition)
        lambdaOrdinal++
      }
    })
  }

  return result
}
