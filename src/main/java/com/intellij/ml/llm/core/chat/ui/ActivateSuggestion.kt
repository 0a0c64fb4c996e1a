/*
 * Holds an icon with its text; two instances are equal when both values match.
 */
package com.intellij.ml.llm.core.chat.ui

import javax.swing.Icon

internal data class ActivateSuggestion(val icon: Icon, val text: String)
