/*
 * Holds a process-wide, optional supplier of mock completion response text; getMockResponse
 * invokes it on each call and returns null when none is set. Tests install a supplier through
 * registerMockResponse and get back a disposable that restores the earlier one, while two IDE
 * actions either point the supplier at the selected file or clear it. The field is volatile so
 * that values assigned by the actions are seen by other threads.
 */
package com.intellij.ml.llm.completion.inline.requests

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.io.FileUtil
import java.nio.file.Path
import org.jetbrains.annotations.TestOnly


object LLMInlineCompletionProviderMocking {
  @Volatile
  private var mockResponseProvider: (() -> String)? = null

  // The previous provider is restored when the returned disposable is disposed.
  @TestOnly
  fun registerMockResponse(provider: (() -> String)?): Disposable {
    // Saving prev lets nested registrations unwind correctly when they are disposed in reverse
    // order.
    val prev = mockResponseProvider
    mockResponseProvider = provider
    return Disposer.newDisposable("mock grazie response").also {
      Disposer.register(it) {
        mockResponseProvider = prev
      }
    }
  }

  fun Path.fileProvider(): () -> String {
    // The file is read on every invocation, not when the supplier is built, so later edits to it
    // take effect.
    return {
      logger.info("Using mock response from $this")
      FileUtil.loadFile(this.toFile())
    }
  }

  fun getMockResponse(): String? = mockResponseProvider?.invoke()

  class LLMInlineCompletionMockResponseSetAction : DumbAwareAction() {
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

    override fun update(e: AnActionEvent) {
      e.presentation.setEnabledAndVisible(e.getData(PlatformDataKeys.VIRTUAL_FILE) != null)
    }

    override fun actionPerformed(e: AnActionEvent) {
      // With no file in the context this assigns null and clears any previous supplier.
      mockResponseProvider = e.getData(PlatformDataKeys.VIRTUAL_FILE)?.toNioPath()?.fileProvider()
    }
  }

  class LLMInlineCompletionMockResponseResetAction : DumbAwareAction() {
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

    override fun update(e: AnActionEvent) {
      e.presentation.setEnabledAndVisible(mockResponseProvider != null)
    }

    override fun actionPerformed(e: AnActionEvent) {
      mockResponseProvider = null
    }
  }
}
