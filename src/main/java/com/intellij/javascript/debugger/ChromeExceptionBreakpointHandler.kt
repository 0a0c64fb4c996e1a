/*
 * Keeps the set of registered JavaScript exception breakpoints, derives the VM's
 * break-on-exception mode from it, and on an exception pause picks the breakpoint that pause
 * belongs to. Registering and unregistering change the set under its lock, then push the mode to
 * the active VM only when it differs from the last one sent. findBreakpoint matches the exception
 * object's class name first, then its "name" or "type" property, falling back to a breakpoint
 * without an exception name. Uncaught-only breakpoints match only exceptions not known to be
 * caught.
 */
package com.intellij.javascript.debugger

import com.intellij.javascript.debugger.breakpoints.JavaScriptExceptionBreakpointProperties
import com.intellij.javascript.debugger.breakpoints.JavaScriptExceptionBreakpointType
import com.intellij.util.ThreeState
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointHandler
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.ExceptionCatchMode
import org.jetbrains.debugger.ExceptionData
import org.jetbrains.debugger.RejectErrorReporter
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.values.ObjectValue

class ChromeExceptionBreakpointHandler(private val debugProcess: JavaScriptDebugProcess<*>)
  : XBreakpointHandler<XBreakpoint<JavaScriptExceptionBreakpointProperties>>(JavaScriptExceptionBreakpointType::class.java) {

  /**
   * Every access is synchronized on this set itself.
   */
  private val activeBreakpoints = HashSet<XBreakpoint<JavaScriptExceptionBreakpointProperties>>()
  /**
   * Last mode sent to the VM; read and written outside the lock.
   */
  @Volatile private var exceptionCatchMode = ExceptionCatchMode.NONE

  override fun registerBreakpoint(breakpoint: XBreakpoint<JavaScriptExceptionBreakpointProperties>) {
    val mode = synchronized(activeBreakpoints) {
      activeBreakpoints.add(breakpoint)
      if (breakpoint.properties.uncaughtOnly) ExceptionCatchMode.UNCAUGHT else ExceptionCatchMode.ALL
    }

    // Registration never lowers ALL: with ALL set, a new uncaught-only breakpoint leaves it; from
    // NONE it gives UNCAUGHT; from UNCAUGHT a catch-all one gives ALL.
    if (mode != exceptionCatchMode && exceptionCatchMode != ExceptionCatchMode.ALL) {
      exceptionCatchMode = mode
      debugProcess.activeOrMainVm!!.setBreakOnException(mode)
        .onError(RejectErrorReporter(debugProcess.session, JSDebuggerBundle.message("chrome.breakpoint.error.cannot.set.exception.catch.mode")))
    }
  }

  override fun unregisterBreakpoint(breakpoint: XBreakpoint<JavaScriptExceptionBreakpointProperties>, temporary: Boolean) {
    val mode = synchronized(activeBreakpoints) {
      activeBreakpoints.remove(breakpoint)
      // Any remaining catch-all breakpoint makes the mode ALL, only all-uncaught-only ones give
      // UNCAUGHT, and an empty set gives NONE.
      if (activeBreakpoints.isNotEmpty()) {
        var mode = ExceptionCatchMode.UNCAUGHT
        for (activeBreakpoint in activeBreakpoints) {
          if (!activeBreakpoint.properties.uncaughtOnly) {
            mode = ExceptionCatchMode.ALL
            break
          }
        }
        mode
      }
      else {
        ExceptionCatchMode.NONE
      }
    }

    if (mode != exceptionCatchMode) {
      exceptionCatchMode = mode
      // Unlike registration, no error handler is attached to this call.
      debugProcess.activeOrMainVm!!.setBreakOnException(mode)
    }
  }

  fun findBreakpoint(exceptionData: ExceptionData?): Promise<XBreakpoint<*>?> {
    if (exceptionData == null) {
      return Promises.rejectedPromise("Internal error")
    }

    val exceptionValue = exceptionData.exceptionValue
    if (exceptionValue is ObjectValue) {
      // A class-name match returns at once as a resolved promise, before any properties are
      // fetched.
      val className = (exceptionValue as ObjectValue).className
      if (className != null) {
        synchronized(activeBreakpoints) {
          for (breakpoint in activeBreakpoints) {
            if (className == breakpoint.properties.exceptionName && isSuitable(exceptionData, breakpoint)) {
              return Promises.resolvedPromise<XBreakpoint<*>?>(breakpoint)
            }
          }
        }
      }

      // Otherwise the object's properties are loaded asynchronously and the lookup finishes in the
      // callback.
      val properties = (exceptionValue as ObjectValue).properties
      return properties.then {
        var name: Variable? = null
        var type: Variable? = null
        for (variable in it) {
          if ("name" == variable.name) {
            name = variable
          }
          else if ("type" == variable.name) {
            type = variable
          }

          // The loop ends at the first "name", so "type" is used only when no "name" property
          // exists.
          if (name != null) {
            break
          }
        }

        getResult(exceptionData, (name ?: type)?.value?.valueString)
      }
    }
    // Non-object exception values are looked up with no name, which yields a nameless breakpoint
    // if one exists.
    return Promises.resolvedPromise(getResult(exceptionData, null))
  }

  private fun getResult(exceptionData: ExceptionData, exceptionName: String?): XBreakpoint<*>? {
    val breakpoint = findActiveBreakpoint(exceptionName)
    return if (breakpoint == null || !isSuitable(exceptionData, breakpoint)) null else breakpoint
  }

  private fun isSuitable(exceptionData: ExceptionData, breakpoint: XBreakpoint<JavaScriptExceptionBreakpointProperties>) =
    !breakpoint.properties.uncaughtOnly || (exceptionData.isUncaught() != ThreeState.NO)

  // an exact name match wins, otherwise the breakpoint without a name is used
  private fun findActiveBreakpoint(exceptionName: String?): XBreakpoint<JavaScriptExceptionBreakpointProperties>? {
    var defaultBreakpoint: XBreakpoint<JavaScriptExceptionBreakpointProperties>? = null
    synchronized (activeBreakpoints) {
      for (breakpoint in activeBreakpoints) {
        val name = breakpoint.properties.exceptionName
        if (name == null) {
          defaultBreakpoint = breakpoint
          // With no name asked for, the first nameless breakpoint returns at once; otherwise the
          // last nameless one seen, in HashSet order, is the fallback.
          if (exceptionName == null){
            return defaultBreakpoint
          }
        }
        else if (name == exceptionName){
          return breakpoint
        }
      }
    }
    return defaultBreakpoint
  }
}
