/*
 * Holds a variable name together with its text range as a value.
 */
package com.intellij.ml.llm.jupyter

import com.intellij.openapi.util.TextRange

/**
 * Data class equality compares both name and range.
 */
internal data class VariableData (val name: String, val range: TextRange)
