/*
 * Tests the diagram usage statistics: the event group's id and version, and the provider value
 * logged when a diagram is shown. A provider outside the vendor's plugins is logged as the
 * THIRD_PARTY placeholder. The provider validation rule accepts that placeholder but rejects
 * unknown ids and registered providers from other sources. The collector must also be declared as
 * a counter usages collector extension and implement that type.
 */
package com.intellij.uml.statistics

import com.intellij.diagram.DiagramProvider
import com.intellij.diagram.TestProvider
import com.intellij.internal.statistic.eventLog.validator.ValidationResultType
import com.intellij.internal.statistic.eventLog.validator.rules.EventContext
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import host.Registry
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class DiagramUsagesCollectorTest {
  /**
   * Context for the "show.diagram" event with no data, shared by every rule validation below.
   */
  private val context = EventContext.create("show.diagram", emptyMap())

  @Test
  fun `showing a diagram logs the provider, reported as third party outside the vendor's plugins`() {
    val collector = DiagramUsagesCollector()
    val group = collector.group
    assertEquals("diagram.usages.trigger", group.id)
    assertEquals(5, group.version)
    // Counting the events before logging isolates the one new event, even if the group already
    // holds events from earlier tests.
    val before = group.loggedEvents.size
    DiagramUsagesCollector.logShowDiagram(null, TestProvider(), "element", emptyList())
    val event = group.loggedEvents.drop(before).single()
    assertEquals("show.diagram", event.eventId)
    // TestProvider's own id is not logged; the placeholder stands in its place.
    assertEquals(DiagramUsagesCollector.THIRD_PARTY, event.data.build()["provider"])
  }

  @Test
  fun `the provider rule accepts the third-party placeholder and rejects other ids`() {
    val rule = DiagramProviderRule()
    assertEquals("diagram_provider", rule.ruleId)
    assertEquals(ValidationResultType.ACCEPTED, rule.validate(DiagramUsagesCollector.THIRD_PARTY, context))
    assertEquals(ValidationResultType.REJECTED, rule.validate("NoSuchProvider", context))
  }

  @Test
  fun `a registered provider that is not the vendor's is rejected`() {
    val provider = TestProvider("RegisteredForRuleTest")
    // Registering makes findByID find the provider, and the finally block unregisters it so that
    // later tests do not see it.
    Registry.registerExtension(DiagramProvider.DIAGRAM_PROVIDER.name, provider)
    try {
      assertEquals(provider, DiagramProvider.findByID<Any>("RegisteredForRuleTest"))
      // Being registered is not enough: a provider that is not the vendor's is still rejected.
      assertEquals(ValidationResultType.REJECTED, DiagramProviderRule().validate("RegisteredForRuleTest", context))
    }
    finally {
      Registry.unregisterExtension(DiagramProvider.DIAGRAM_PROVIDER.name, provider)
    }
  }

  @Test
  fun `the collector is registered for the host`() {
    // Collects the class names of every declared counter usages collector extension, skipping any
    // declaration without one.
    val declared = Registry.extensionDecls("com.intellij.statistics.counterUsagesCollector").mapNotNull { it.className }
    assertEquals(true, DiagramUsagesCollector::class.java.name in declared)
    assertEquals(true, CounterUsagesCollector::class.java.isAssignableFrom(DiagramUsagesCollector::class.java))
  }
}
