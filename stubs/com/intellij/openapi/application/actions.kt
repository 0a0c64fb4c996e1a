// Stand-in for the host platform's Kotlin action helpers: runReadAction/runWriteAction run in place, runInEdt/invokeLater use Swing.
package com.intellij.openapi.application

import com.intellij.openapi.util.Condition
import java.awt.EventQueue

fun <T> runReadAction(runnable: () -> T): T = ApplicationManager.getApplication().runReadAction(com.intellij.openapi.util.Computable(runnable))

fun <T> runWriteAction(runnable: () -> T): T = ApplicationManager.getApplication().runWriteAction(com.intellij.openapi.util.Computable(runnable))

/**
 * The modality is ignored here, as in both invokeLater overloads.
 */
fun runInEdt(modalityState: ModalityState? = null, runnable: () -> Unit) {
  if (EventQueue.isDispatchThread()) runnable() else ApplicationManager.getApplication().invokeLater(runnable)
}

fun invokeLater(modalityState: ModalityState? = null, expired: Condition<*>? = null, runnable: () -> Unit) {
  if (expired == null) ApplicationManager.getApplication().invokeLater(runnable)
  else ApplicationManager.getApplication().invokeLater(runnable, expired)
}

fun invokeLater(modalityState: ModalityState?, runnable: () -> Unit) {
  ApplicationManager.getApplication().invokeLater(runnable)
}

fun <T> invokeAndWaitIfNeeded(modalityState: ModalityState? = null, runnable: () -> T): T {
  if (EventQueue.isDispatchThread()) return runnable()
  var result: Result<T>? = null
  ApplicationManager.getApplication().invokeAndWait { result = runCatching(runnable) }
  return result!!.getOrThrow()
}

/**
 * Plain write action here; the platform also runs it as an undo-transparent command.
 */
fun <T> runUndoTransparentWriteAction(runnable: () -> T): T = runWriteAction(runnable)
