/*
 * Tests DiagramConfiguration's category defaults and DiagramLayout's mapping between layouts,
 * layouters and names. The categories map is keyed by the provider id ("Test" for TestProvider)
 * and lists category names separated by ";"; a category listed there is expected to have its
 * built-in default inverted. The layout tests check that from() recognises layouter types, that an
 * unknown type falls back to HIERARCHIC, and that each predefined layouter maps back to its
 * layout.
 */
package com.intellij.diagram.settings

import com.intellij.diagram.DiagramCategory
import com.intellij.diagram.DiagramNodeContentManager
import com.intellij.diagram.AbstractDiagramNodeContentManager
import com.intellij.diagram.TestProvider
import com.intellij.openapi.graph.layout.Layouter
import com.intellij.openapi.graph.layout.circular.CircularLayouter
import com.intellij.openapi.graph.layout.organic.OrganicLayouter
import com.intellij.openapi.graph.layout.router.OrganicEdgeRouter
import com.intellij.openapi.graph.layout.tree.BalloonLayouter
import com.intellij.openapi.graph.services.GraphLayoutService
import com.intellij.openapi.graph.settings.GraphSettings
import com.intellij.diagram.fake
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class DiagramSettingsTest {
  @Test
  fun `a category switched in the settings flips its default`() {
    val on = DiagramCategory({ "On" }, null, true)
    // The third argument is the built-in default that the first two assertions read.
    val off = DiagramCategory({ "Off" }, null, false)
    val provider = object : TestProvider() {
      // The manager only lists the two categories; everything else comes from the base class.
      override fun createNodeContentManager(): DiagramNodeContentManager = object : AbstractDiagramNodeContentManager() {
        override fun getContentCategories() = arrayOf(on, off)
      }
    }
    val configuration = DiagramConfiguration()
    assertTrue(configuration.isEnabledByDefault(provider, "On"))
    assertFalse(configuration.isEnabledByDefault(provider, "Off"))
    // Both names are listed, so both defaults flip: "On" becomes off and "Off" becomes on.
    configuration.categories = mapOf("Test" to "On;Off")
    assertFalse(configuration.isEnabledByDefault(provider, "On"))
    assertTrue(configuration.isEnabledByDefault(provider, "Off"))
  }

  @Test
  fun `layouters map to their layout choice`() {
    assertEquals(DiagramLayout.CIRCULAR, DiagramLayout.from(CircularLayouter(false)))
    // The same layouter class maps to two layouts, chosen by its edge-bundling flag.
    assertEquals(DiagramLayout.CIRCULAR_EDGE_BUNDLED, DiagramLayout.from(CircularLayouter(true)))
    assertEquals(DiagramLayout.ORGANIC, DiagramLayout.from(OrganicLayouter()))
    assertEquals(DiagramLayout.ORGANIC_EDGE_BUNDLED, DiagramLayout.from(OrganicEdgeRouter()))
    assertEquals(DiagramLayout.BALLOON, DiagramLayout.from(BalloonLayouter()))
    // An anonymous Layouter of no known type maps to HIERARCHIC.
    assertEquals(DiagramLayout.HIERARCHIC, DiagramLayout.from(object : Layouter {}))
  }

  @Test
  fun `each predefined layout gives a layouter that maps back to it`() {
    // Any call on these settings throws, so each of these layouts must be built without reading
    // them.
    val settings = fake<GraphSettings> { name, _ -> error(name) }
    for (layout in listOf(DiagramLayout.CIRCULAR, DiagramLayout.RADIAL_EDGE_BUNDLED, DiagramLayout.ORGANIC, DiagramLayout.SERIES_PARALLEL,
                          DiagramLayout.GENERIC_TREE, DiagramLayout.HV_TREE)) {
      assertEquals(layout, DiagramLayout.from(layout.getPredefinedLayouter(settings)))
    }
    // CUSTOM has no predefined layouter, and an IllegalArgumentException is expected.
    assertThrows<IllegalArgumentException> { DiagramLayout.CUSTOM.getPredefinedLayouter(settings) }
    // The layouter for ORTHOGONAL_GROUPS is expected to imply orthogonal edge routing.
    assertTrue(GraphLayoutService.getInstance().doesImplyOrthogonalEdgeRouting(DiagramLayout.ORTHOGONAL_GROUPS.getPredefinedLayouter(settings)))
  }

  @Test
  fun `layout names are read back, unknown ones give the default`() {
    assertEquals(DiagramLayout.SINGLE_CYCLE, DiagramLayout.fromString("single cycle"))
    // Only the spelling with a space matches; the hyphenated form falls back to the default, as
    // does null.
    assertEquals(DiagramLayout.getDefault(), DiagramLayout.fromString("single-cycle"))
    assertEquals(DiagramLayout.getDefault(), DiagramLayout.fromString(null))
    // The localized name maps back to its layout; unknown text gives the default.
    assertEquals(DiagramLayout.BALLOON, DiagramLayout.fromLocalizedString(DiagramLayout.BALLOON.presentableName))
    assertEquals(DiagramLayout.getDefault(), DiagramLayout.fromLocalizedString("nothing"))
  }
}
