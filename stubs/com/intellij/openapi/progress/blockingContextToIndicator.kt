// Stand-in for the host platform's blockingContextToIndicator: runs the action; there is no indicator to bridge here.
package com.intellij.openapi.progress

fun <T> blockingContextToIndicator(action: () -> T): T = action()
