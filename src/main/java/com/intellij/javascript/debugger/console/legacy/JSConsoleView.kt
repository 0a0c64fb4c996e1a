/*
 * Wraps a guttered language console in a shared ReentrantReadWriteLock. Calls that change content
 * (print, clear, doClear, flushDeferredText, dispose) take the write lock, and calls that only
 * read the size or the pending output take the read lock. This lock cannot upgrade a held read
 * lock to a write lock, so each writing method first drops the calling thread's read holds and
 * takes them back afterwards. Message builders it hands out print back into this console and share
 * its gutter provider.
 */
package com.intellij.javascript.debugger.console.legacy

import com.intellij.execution.console.LanguageConsoleBuilder
import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.console.ConsoleMessageBuilder
import java.util.concurrent.locks.ReentrantReadWriteLock
import org.jetbrains.debugger.Vm

class JSConsoleView(
  private val contentLock: ReentrantReadWriteLock,
  helper: LanguageConsoleBuilder.MyHelper,
  private val gutterContentProvider: EditorConsoleGutterProvider,
  val debugProcess: JavaScriptDebugProcess<*>
) : LanguageConsoleBuilder.GutteredLanguageConsole(helper, gutterContentProvider), WebConsole {

  override fun clear() {
    // release this thread's read locks before taking the write lock, then restore them
    val lock = contentLock.readLock()
    // A thread that already holds the write lock can re-enter it, so read holds are released only
    // when writeHoldCount is zero; for example, two read holds and no write hold give i = 2.
    val i = if (contentLock.writeHoldCount == 0) contentLock.readHoldCount else 0
    for (i in 0 until i) {
      lock.unlock()
    }
    val lock1 = contentLock.writeLock()
    lock1.lock()
    try {
      super.clear()
      // Gutter annotations are cleared inside the same write-locked section as the text.
      gutterContentProvider.doClear()
    } finally {
      // Read holds are taken back before the write lock is released, which ReentrantReadWriteLock
      // allows as a downgrade, so no other writer can get in between.
      for (i in 0 until i) {
        lock.lock()
      }
      lock1.unlock()
    }
  }

  public override fun hasDeferredOutput(): Boolean {
    val lock = contentLock.readLock()
    lock.lock()
    try {
      return super.hasDeferredOutput()
    } finally {
      lock.unlock()
    }
  }

  override fun dispose() {
    // release this thread's read locks before taking the write lock, then restore them
    val lock = contentLock.readLock()
    val i = if (contentLock.writeHoldCount == 0) contentLock.readHoldCount else 0
    for (i in 0 until i) {
      lock.unlock()
    }
    val lock1 = contentLock.writeLock()
    lock1.lock()
    try {
      super.dispose()
    } finally {
      for (i in 0 until i) {
        lock.lock()
      }
      lock1.unlock()
    }
  }

  override fun print(text: String, contentType: ConsoleViewContentType, info: HyperlinkInfo?) {
    // release this thread's read locks before taking the write lock, then restore them
    val lock = contentLock.readLock()
    val i = if (contentLock.writeHoldCount == 0) contentLock.readHoldCount else 0
    for (i in 0 until i) {
      lock.unlock()
    }
    val lock1 = contentLock.writeLock()
    lock1.lock()
    try {
      super.print(text, contentType, info)
    } finally {
      for (i in 0 until i) {
        lock.lock()
      }
      lock1.unlock()
    }
  }

  override fun getContentSize(): Int {
    val lock = contentLock.readLock()
    lock.lock()
    try {
      return super.getContentSize()
    } finally {
      lock.unlock()
    }
  }

  override fun flushDeferredText() {
    // release this thread's read locks before taking the write lock, then restore them
    val lock = contentLock.readLock()
    val i = if (contentLock.writeHoldCount == 0) contentLock.readHoldCount else 0
    for (i in 0 until i) {
      lock.unlock()
    }
    val lock1 = contentLock.writeLock()
    lock1.lock()
    try {
      super.flushDeferredText()
    } finally {
      for (i in 0 until i) {
        lock.lock()
      }
      lock1.unlock()
    }
  }

  override fun doClear() {
    // release this thread's read locks before taking the write lock, then restore them
    val lock = contentLock.readLock()
    val i = if (contentLock.writeHoldCount == 0) contentLock.readHoldCount else 0
    for (i in 0 until i) {
      lock.unlock()
    }
    val lock1 = contentLock.writeLock()
    lock1.lock()
    try {
      super.doClear()
    } finally {
      for (i in 0 until i) {
        lock.lock()
      }
      lock1.unlock()
    }
  }

  override fun increaseLastMessageRepeatCount() {
    // Repeat counting is handed to the gutter provider; the message builder's own method does
    // nothing.
    gutterContentProvider.increaseLastMessageRepeatCount(this)
  }

  /**
   * Creates a new builder on each call, and the vm argument is not used.
   */
  override fun getMessageBuilder(vm: Vm): ConsoleMessageBuilder = EditorConsoleMessageBuilder(this, debugProcess, gutterContentProvider)
}
