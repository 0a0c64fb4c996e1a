package com.intellij.ml.llm.core.chat.services

import com.intellij.openapi.application.EDT
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Launches [block] on the event thread in [scope]; when called there, it runs at once up to its
 * first suspension.
 */
fun launchEdtUndispatched(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job =
  scope.launch(Dispatchers.EDT, CoroutineStart.UNDISPATCHED, block)
