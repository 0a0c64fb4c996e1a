// Stand-in for the host platform's Graphics2D line helper (paint2DLine).
package com.intellij.openapi.rd

import com.intellij.ui.paint.LinePainter2D
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Graphics2D
import java.awt.Point
import java.awt.geom.Line2D

/** Draws a line from one point to another with the stroke width and colour; an INSIDE stroke lies right of a vertical line. */
fun Graphics2D.paint2DLine(from: Point, to: Point, strokeType: LinePainter2D.StrokeType, strokeWidth: Double, color: Color) {
  val shift = if (strokeType == LinePainter2D.StrokeType.INSIDE) strokeWidth / 2 else 0.0
  val oldColor = this.color
  val oldStroke = stroke
  this.color = color
  stroke = BasicStroke(strokeWidth.toFloat())
  draw(Line2D.Double(from.x + shift, from.y.toDouble(), to.x + shift, to.y.toDouble()))
  this.color = oldColor
  stroke = oldStroke
}
