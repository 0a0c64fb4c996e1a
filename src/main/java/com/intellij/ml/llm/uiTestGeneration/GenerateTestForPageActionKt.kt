/*
 * Holds the non-localized title shared by the action's constructor and update.
 */
package com.intellij.ml.llm.uiTestGeneration

import org.jetbrains.annotations.NonNls

@NonNls
internal const val actionTitle = "AI Assistant: Generate Tests For The Page"
