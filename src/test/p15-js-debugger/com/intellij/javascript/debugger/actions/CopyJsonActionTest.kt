/*
 * Checks the action registered as JavaScriptDebugger.CopyJson on a debugger tree. A fake
 * VariableContext records every expression it is asked to evaluate and answers each one with the
 * same fixed JSON text. This lets the test see both the expression the action builds and what
 * reaches the clipboard. selected makes one value node the tree root, selects it and wraps the
 * tree in an event. The action is expected to be visible for a VariableView and hidden for a plain
 * XValue.
 */
package com.intellij.javascript.debugger.actions

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileTypes.PlainTextFileType
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider
import com.intellij.xdebugger.frame.XValue
import com.intellij.xdebugger.frame.XValueNode
import com.intellij.xdebugger.frame.XValuePlace
import com.intellij.xdebugger.impl.ui.tree.XDebuggerTree
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl
import host.Launcher
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.resolvedPromise
import org.jetbrains.debugger.BasicDebuggerViewSupport
import org.jetbrains.debugger.EvaluateContext
import org.jetbrains.debugger.EvaluateResult
import org.jetbrains.debugger.VariableContext
import org.jetbrains.debugger.VariableImpl
import org.jetbrains.debugger.VariableView
import org.jetbrains.debugger.values.PrimitiveValue
import org.jetbrains.debugger.values.ValueType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.datatransfer.DataFlavor
import java.nio.file.Path
import javax.swing.tree.TreePath

class CopyJsonActionTest {
  /**
   * Returned for any evaluation, and the clipboard must hold exactly this text.
   */
  private val json = "{\n  \"x\": 1\n}"
  /**
   * Filled by the evaluate stub in call order, and exactly one entry is expected.
   */
  private val asked = mutableListOf<String>()

  private val context = object : VariableContext {
    override val evaluateContext: EvaluateContext = object : EvaluateContext {
      // Ignores the extra context, the break flag and the project. The promise is already
      // resolved, which lets the clipboard be checked right after actionPerformed returns.
      override fun evaluate(expression: String, additionalContext: Map<String, Any>?, enableBreak: Boolean, project: Project?): Promise<EvaluateResult> {
        asked += expression
        return resolvedPromise(EvaluateResult(PrimitiveValue(ValueType.STRING, json)))
      }
    }
    override val viewSupport = BasicDebuggerViewSupport()
    override fun watchableAsEvaluationExpression() = true
  }

  private fun selected(tree: XDebuggerTree, value: XValue): AnActionEvent {
    // The node is named point and has no parent, and the expected expression uses that same name.
    val node = XValueNodeImpl(tree, null, "point", value)
    tree.setRoot(node, true)
    tree.selectionPath = TreePath(node)
    // The data context answers only the tree key, matched by name, and every other key gives null.
    // The action can therefore reach the selection only through the tree.
    return AnActionEvent.createFromDataContext("XDebuggerTree", null) { if (it == XDebuggerTree.XDEBUGGER_TREE_KEY.name) tree else null }
  }

  @Test
  fun `copy JSON puts what the debuggee's JSON stringify gives for the selected value on the clipboard, and only for VM values`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val action = ActionManager.getInstance().getAction("JavaScriptDebugger.CopyJson")!!
    val tree = XDebuggerTree(project, object : XDebuggerEditorsProvider() {
      override fun getFileType() = PlainTextFileType.INSTANCE
    }, null, "XDebugger.ValueGroup")

    // Wraps a number variable whose own value is 1. That value never reaches the clipboard, which
    // gets what the evaluation returned.
    val event = selected(tree, VariableView(VariableImpl("point", PrimitiveValue(ValueType.NUMBER, 1)), context))
    action.update(event)
    assertTrue(event.presentation.isEnabled && event.presentation.isVisible)
    action.actionPerformed(event)
    // A single evaluation of JSON.stringify with a two-space indent is what supplies the copied
    // text.
    assertEquals(listOf("JSON.stringify(point, null, 2)"), asked)
    assertEquals(json, CopyPasteManager.getInstance().getContents<String>(DataFlavor.stringFlavor))

    val other = selected(tree, object : XValue() {
      // This value is not a VariableView, so update is expected to hide the action.
      override fun computePresentation(node: XValueNode, place: XValuePlace) = node.setPresentation(null, null, "1", false)
    })
    action.update(other)
    assertFalse(other.presentation.isVisible)
  }
}
