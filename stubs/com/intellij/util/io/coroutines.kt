// Stand-in for the host platform's coroutine I/O helpers: blocking calls run off the coroutine's thread.
package com.intellij.util.io

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import java.io.InputStream
import java.io.OutputStream

/**
 * Runs a blocking [action] on the I/O dispatcher; cancelling the caller interrupts it.
 */
suspend fun <T> computeDetached(action: () -> T): T = runInterruptible(Dispatchers.IO) { action() }

/**
 * Copies the stream to [output] until its end, off the coroutine's thread; returns the number of bytes copied.
 */
suspend fun InputStream.copyToAsync(output: OutputStream): Long = computeDetached { copyTo(output) }
