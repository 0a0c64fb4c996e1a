/*
 * Enum with two values, JUPYTER and PYTHON_CONSOLE, and no other constants.
 */
package com.intellij.ml.llm.jupyter

internal enum class Place {
  JUPYTER,
  PYTHON_CONSOLE
}
