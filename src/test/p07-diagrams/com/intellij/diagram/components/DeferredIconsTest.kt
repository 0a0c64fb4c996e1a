/*
 * Tests how diagram node icons deal with DeferredIcon. The evaluator is expected to return a
 * placeholder at once and to deliver the evaluated icon later through a callback, except in export
 * mode, where it evaluates at once. Plain icons pass through untouched, and composite RowIcon and
 * LayeredIcon count as deferred when any part is. PlainIcon is a fixed-size square that paints
 * nothing, and LaterIcon is a 1×1 deferred icon whose evaluate returns a preset icon.
 */
package com.intellij.diagram.components

import com.intellij.diagram.util.DiagramIconUtil
import com.intellij.openapi.graph.services.GraphExportService
import com.intellij.ui.DeferredIcon
import com.intellij.ui.LayeredIcon
import com.intellij.ui.RowIcon
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.Component
import java.awt.Graphics
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import javax.swing.Icon

class DeferredIconsTest {
  private class PlainIcon(val size: Int) : Icon {
    override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}
    override fun getIconWidth() = size
    override fun getIconHeight() = size
  }

  private class LaterIcon(val evaluated: Icon) : DeferredIcon {
    override fun evaluate(): Icon = evaluated
    override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}
    override fun getIconWidth() = 1
    override fun getIconHeight() = 1
  }

  @Test
  fun `a deferred node icon is shown at once and replaced when evaluated in the background`() {
    val evaluated = PlainIcon(16)
    val deferred = LaterIcon(evaluated)
    val delivered = CompletableFuture<Icon>()
    // The callback completes the future, and the deferred icon itself is expected back as the
    // placeholder.
    val shown = DiagramNodeDeferredIconsEvaluator.getInstance().registerEvaluationOrGetReadyIcon(deferred) { delivered.complete(it) }
    assertSame(deferred, shown)
    // Waits up to 10 seconds for the background evaluation; a timeout fails the test.
    assertSame(evaluated, delivered.get(10, TimeUnit.SECONDS))
  }

  @Test
  fun `while exporting, deferred icons are evaluated at once`() {
    val evaluated = PlainIcon(16)
    // Export mode is global service state, so the finally block turns it off again before other
    // tests run.
    GraphExportService.getInstance().isExportMode = true
    try {
      // No callback is needed, because the evaluated icon is returned directly.
      assertSame(evaluated, DiagramNodeDeferredIconsEvaluator.getInstance().registerEvaluationOrGetReadyIcon(LaterIcon(evaluated), null))
    }
    finally {
      GraphExportService.getInstance().isExportMode = false
    }
  }

  @Test
  fun `a plain icon is returned as is and no evaluation is asked for`() {
    val plain = PlainIcon(8)
    // The callback throws if it is called, so the test fails if any evaluation is scheduled.
    assertSame(plain, DiagramNodeDeferredIconsEvaluator.getInstance().registerEvaluationOrGetReadyIcon(plain) { error("not deferred") })
  }

  @Test
  fun `composite icons are deferred when a part is, and evaluated part by part`() {
    val evaluated = PlainIcon(16)
    // The deferred part is two levels down, inside a LayeredIcon with a null second layer inside a
    // RowIcon.
    val row = RowIcon(PlainIcon(8), LayeredIcon(LaterIcon(evaluated), null))
    assertTrue(DiagramIconUtil.isDeferred(row))
    assertFalse(DiagramIconUtil.isDeferred(RowIcon(PlainIcon(8))))

    // Evaluation runs inside a read action.
    val result = com.intellij.openapi.application.ReadAction.compute<Icon, RuntimeException> { DiagramIconUtil.evaluateDeferred(row) }
    val parts = (result as com.intellij.ui.icons.RowIcon).allIcons
    assertEquals(2, parts.size)
    assertSame(evaluated, (parts[1] as LayeredIcon).getIcon(0))
    // The test expects the rebuilt LayeredIcon to hold only the evaluated icon as a single layer.
    assertEquals(1, (parts[1] as LayeredIcon).iconCount)
    assertFalse(DiagramIconUtil.isDeferred(result))
  }

  @Test
  fun `a wrapped icon scales with the diagram and tells its listener`() {
    val heard = mutableListOf<Icon>()
    // wrap may return null, and the !! fails the test in that case. The listener collects every
    // icon it is told about.
    val wrapped = ScalableIconWrapper.wrap(PlainIcon(16)) { heard.add(it) }!!
    val scaled = DiagramIconUtil.deepScaleTo(wrapped, 2f)
    // Scaling by 2 is expected to call the listener exactly once, with the scaled icon, which
    // still unwraps to the PlainIcon.
    assertEquals(listOf(scaled), heard)
    assertTrue(ScalableIconWrapper.unwrap(scaled) is PlainIcon)
  }
}
