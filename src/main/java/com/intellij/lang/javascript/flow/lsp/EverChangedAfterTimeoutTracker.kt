/*
 * Modification tracker that reports zero until the timeout passes, then a new, larger count on
 * every query, so anything cached against it is recomputed each time.
 */
package com.intellij.lang.javascript.flow.lsp

import com.intellij.openapi.util.ModificationTracker

class EverChangedAfterTimeoutTracker(timeoutMs: Long) : ModificationTracker {
    private val finishTime = System.currentTimeMillis() + timeoutMs
    private var myCounter = 0L
    override fun getModificationCount(): Long {
        if (System.currentTimeMillis() < finishTime) return 0L
        return ++myCounter
    }
}
