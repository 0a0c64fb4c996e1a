// Stand-in for the host platform's coroutine helpers: readAction {} and writeAction {} run the block in place,
// Dispatchers.EDT dispatches onto Swing's event thread.
package com.intellij.openapi.application

import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import java.awt.EventQueue
import javax.swing.SwingUtilities
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

private object EdtDispatcher : CoroutineDispatcher() {
  override fun isDispatchNeeded(context: CoroutineContext): Boolean = !EventQueue.isDispatchThread()

  override fun dispatch(context: CoroutineContext, block: Runnable) = SwingUtilities.invokeLater(block)

  override fun toString(): String = "Dispatchers.EDT"
}

@Suppress("UnusedReceiverParameter")
val Dispatchers.EDT: CoroutineDispatcher get() = EdtDispatcher

/**
 * Carries no modality here, unlike the platform's context element.
 */
@Suppress("UnusedReceiverParameter")
fun ModalityState.asContextElement(): CoroutineContext = EmptyCoroutineContext

suspend fun <T> readAction(action: () -> T): T = action()

/**
 * Does not wait for indexing to finish, as the platform does; the project is ignored.
 */
suspend fun <T> smartReadAction(project: Project, action: () -> T): T = action()

@JvmName("smartReadActionOf")
suspend fun <T> Project.smartReadAction(action: () -> T): T = action()

suspend fun <T> constrainedReadAction(vararg constraints: ReadConstraint, action: () -> T): T = action()

suspend fun <T> writeAction(action: () -> T): T = action()

suspend fun <T> writeIntentReadAction(action: () -> T): T = action()

suspend fun <T> readAndWriteAction(action: ReadAndWriteScope.() -> ReadResult<T>): T = ReadAndWriteScope.action().action()

object ReadAndWriteScope {
  fun <T> value(value: T): ReadResult<T> = ReadResult { value }

  fun <T> writeAction(action: () -> T): ReadResult<T> = ReadResult(action)
}

class ReadResult<T>(val action: () -> T)
