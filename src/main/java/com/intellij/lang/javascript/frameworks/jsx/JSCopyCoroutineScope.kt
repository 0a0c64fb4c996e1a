/*
 * Hands out the coroutine scope that the platform injects into this application-level service,
 * through a static lookup.
 */
package com.intellij.lang.javascript.frameworks.jsx

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import kotlinx.coroutines.CoroutineScope

@Service
internal class JSCopyCoroutineScope(val cs: CoroutineScope) {
  companion object {
    /**
     * JvmStatic lets Java callers write JSCopyCoroutineScope.get() directly instead of going
     * through Companion.
     */
    @JvmStatic
    fun get(): CoroutineScope = ApplicationManager.getApplication().service<JSCopyCoroutineScope>().cs
  }
}
