// Stand-in for the host platform's FontSizeModel: the font sizes a font-size popup offers, the chosen one and its changes.
package com.intellij.ui

import kotlinx.coroutines.flow.Flow

interface FontSizeModel<T> {
  var value: T

  val values: List<T>

  val updates: Flow<T>
}
