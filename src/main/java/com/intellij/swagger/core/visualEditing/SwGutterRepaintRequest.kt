package com.intellij.swagger.core.visualEditing

/**
 * What a gutter renderer asks for after a mouse event.
 */
sealed class SwGutterRepaintRequest {
  class RepaintLine(val line: Int) : SwGutterRepaintRequest()

  object DoNothing : SwGutterRepaintRequest()
}
