/*
 * Helpers for the JavaScript debugger's variable view: pick an object's presentation, find the PSI
 * context at a file offset, reach the debug process from a variable context, hide helper variables
 * and read which properties to preview.
 */
package com.intellij.javascript.debugger

import com.intellij.javascript.debugger.settings.JavaScriptDebuggerSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.xdebugger.XDebuggerUtil
import com.intellij.xdebugger.frame.XValueNode
import javax.swing.Icon
import org.jetbrains.debugger.CustomPropertiesValuePresentation
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.VariableContext
import org.jetbrains.debugger.VariableView
import org.jetbrains.debugger.values.ObjectValue

/**
 * With no properties, the default object presentation is used; otherwise the node lists the given
 * properties and can be expanded.
 */
fun doSetObjectPresentation(node: XValueNode, properties: List<Variable>, objectValue: ObjectValue, icon: Icon) {
  if (properties.isEmpty()) {
    VariableView.setObjectPresentation(objectValue, icon, node)
  }
  else {
    node.setPresentation(icon, CustomPropertiesValuePresentation(objectValue, properties), true)
  }
}

internal fun getContextElement(virtualFile: VirtualFile, offset: Int, project: Project): PsiElement? {
  return XDebuggerUtil.getInstance().findContextElement(virtualFile, offset, project, true)
}

/**
 * Throws ClassCastException when the context's view support is not a
 * JavaScriptDebuggerViewSupport.
 */
fun getDebugProcess(context: VariableContext): JavaScriptDebugProcess<*> {
  return (context.viewSupport as JavaScriptDebuggerViewSupport).debugProcess
}

fun isVariableVisible(variable: Variable): Boolean {
  val name = variable.name
  return name != "_jb_debug_helper" &&
         // V8
         name != "__IDEA__MARKED__VALUES__" && name != "\$_JbV8DebuggerSupport"
}

/**
 * Read from the settings on each access; empty while object presentation is disabled.
 */
internal val propertiesToShow: List<String>
  get() {
    val presentation = JavaScriptDebuggerSettings.getInstance().objectPresentation
    return if (presentation.isEnabled) presentation.propertiesToShow else emptyList()
   }
