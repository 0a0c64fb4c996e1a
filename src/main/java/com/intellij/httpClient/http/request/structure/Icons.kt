/*
 * Builds the text badges used as request icons: white text on a background color that differs by
 * kind, in the small UI font with fixed insets. `generateGreyIcon` gives the same look on a
 * neutral grey for labels that have no color of their own.
 */
package com.intellij.httpClient.http.request.structure

import com.intellij.ui.JBColor
import com.intellij.ui.TextIcon
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.JBUI
import java.awt.Color
import javax.swing.Icon

private val TEXT_COLOR = JBColor(Color.WHITE, Color.WHITE)

private val textFont = JBUI.Fonts.smallFont()

internal val DELETE_ICON_COLOR = JBColor(Color(0xdb3b4b), Color(0xdb5c5c))
internal val GET_ICON_COLOR = JBColor(Color(0x3574f0), Color(0x3574f0))
internal val POST_ICON_COLOR = JBColor(Color(0x208a3c), Color(0x5fad65))
internal val PUT_ICON_COLOR = JBColor(Color(0xffaf0f), Color(0xd6ae58))
internal val GRAPHQL_ICON_COLOR = JBColor(Color(0x834df0), Color(0x955ae0))
internal val GRPC_ICON_COLOR = JBColor(Color(0x039ba1), Color(0x24A394))
internal val WEBSOCKET_ICON_COLOR = JBColor(Color(0x3574f0), Color(0x3574f0))

private val greyColor = JBColor(0x6C707E, 0x6F737A)

fun generateGreyIcon(text: String): Icon {
  return generateIcon(greyColor, text)
}

internal fun generateIcon(color: JBColor, text: String): Icon {
  // A new icon object is made on each call, so callers keep and reuse the result.
  val icon = TextIcon(text, TEXT_COLOR, color, 3)
  icon.font = textFont
  icon.insets = JBUI.insets(2, 4)
  // Each created icon registers a listener that reassigns the font whenever the user scale
  // changes.
  JBUIScale.addUserScaleChangeListener { icon.font = textFont }
  return icon
}
