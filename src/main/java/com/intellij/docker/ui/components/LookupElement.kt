package com.intellij.docker.ui.components

import javax.swing.Icon

/**
 * One suggestion of a [ComboBoxWithAutoCompletion]: the text offered and its icon.
 */
data class LookupElement(val lookupString: String, val icon: Icon? = null)
