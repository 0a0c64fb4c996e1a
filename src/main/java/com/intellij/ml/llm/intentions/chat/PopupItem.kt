/*
 * Describes one popup entry with display flags, a label and a click callback; isBeta defaults to
 * false and drives the renderer's beta icon.
 */
package com.intellij.ml.llm.intentions.chat

import org.jetbrains.annotations.Nls

internal open class PopupItem(val isSeparatorAbove: Boolean,
                              val isSelectable: Boolean,
                              val text: @Nls String,
                              val isBeta: Boolean = false,
                              val onClick: () -> Unit)
