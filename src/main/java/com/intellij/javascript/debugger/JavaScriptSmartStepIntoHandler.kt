/*
 * Supplies the JavaScript smart step-into popup: candidate functions are gathered by walking the
 * PSI at the current position with a VariantsCollector. The same list is offered for plain
 * step-into only when the always-smart-step-into setting is on.
 */
package com.intellij.javascript.debugger

import com.intellij.javascript.debugger.settings.JavaScriptDebuggerSettings
import com.intellij.util.containers.ContainerUtil
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.stepping.XSmartStepIntoHandler
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.PsiVisitors

abstract class JavaScriptSmartStepIntoHandler(protected val mySession: XDebugSession) : XSmartStepIntoHandler<FunctionStepIntoVariant>() {

  override fun getPopupTitle(position: XSourcePosition) = JSDebuggerBundle.message("popup.title.step.into.function")

  override fun computeSmartStepVariants(position: XSourcePosition): List<FunctionStepIntoVariant> {
    val visitor = VariantsCollector()
    PsiVisitors.visit(position, mySession.project, visitor)
    // The collector may leave its list null when nothing is found, so null becomes an empty list.
    return ContainerUtil.notNullize(visitor.variants)
  }

  override fun computeStepIntoVariants(position: XSourcePosition): Promise<List<FunctionStepIntoVariant>> {
    return if (JavaScriptDebuggerSettings.getInstance().isAlwaysDoSmartStepInto) {
      Promises.resolvedPromise(computeSmartStepVariants(position))
    }
    else {
      // When the setting is off, the result is a rejected promise rather than a variant list.
      Promises.rejectedPromise<List<FunctionStepIntoVariant>>()
    }
  }
}
