/*
 * Checks that one refresh request copies a test data model into a diagram builder's graph: the
 * model gets two elements and one edge, and after the awaited refresh the builder must hold the
 * same nodes, one edge, and the right edge direction.
 */
package com.intellij.diagram.util

import com.intellij.diagram.DiagramBuilderFactory
import com.intellij.diagram.TestDataModel
import com.intellij.diagram.TestProvider
import com.intellij.diagram.testProject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.util.concurrent.TimeUnit

class DiagramUpdateServiceTest {
  @Test
  fun `a refresh request puts the data model's nodes and edges into the builder's graph`() {
    val builder = DiagramBuilderFactory.getInstance().create(testProject, TestProvider(), null, null)
    val model = builder.dataModel as TestDataModel
    model.addElement("a")
    model.addElement("b")
    model.addEdge("a", "b")

    // The ten-second limit on get makes a stuck refresh fail the test with a timeout instead of
    // hanging it.
    DiagramUpdateService.getInstance().requestDataModelRefreshPreservingLayout(builder).runAsync().get(10, TimeUnit.SECONDS)

    assertEquals(model.nodes.toSet(), builder.nodeObjects.toSet())
    assertEquals(2, builder.graph.nodeCount())
    assertEquals(1, builder.graph.edgeCount())
    // The graph edge's source is mapped back to its model node, so this checks direction as well
    // as count: an edge wired from b to a fails here.
    assertEquals(model.node("a"), builder.getNodeObject(builder.getEdge(model.edges.single())!!.source()))
  }
}
