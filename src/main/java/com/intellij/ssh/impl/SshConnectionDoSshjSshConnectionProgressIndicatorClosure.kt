package com.intellij.ssh.impl

import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressIndicator

/**
 * The indicator of one connect: cancelling it (as [SshConnection.dispose] does) stops only this connect and leaves the
 * caller's indicator alone, while cancelling the caller's indicator stops the connect too.
 */
internal class SshConnectionDoSshjSshConnectionProgressIndicatorClosure(private val indicator: ProgressIndicator) : ProgressIndicator by indicator {
  @Volatile
  private var cancelled = false

  override fun cancel() {
    cancelled = true
  }

  override fun isCanceled(): Boolean = cancelled || indicator.isCanceled

  override fun checkCanceled() {
    if (cancelled) throw ProcessCanceledException()
    indicator.checkCanceled()
  }
}
