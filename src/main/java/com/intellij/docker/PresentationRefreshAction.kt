/*
 * Pairs a suspending refresh block with a flag, false by default, that asks for it to run
 * immediately.
 */
package com.intellij.docker

data class PresentationRefreshAction(val runImmediately: Boolean = false, val block: suspend () -> Unit)
