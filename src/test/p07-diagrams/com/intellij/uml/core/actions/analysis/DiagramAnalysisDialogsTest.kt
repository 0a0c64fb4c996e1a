/*
 * Drives the analysis dialogs as a user would. Each dialog is built on the Swing event thread, its
 * controls are found by their bundle texts and clicked, and then OK or Cancel is triggered. The
 * centrality dialog reports through a CompletableFuture held in its private field myShowFuture.
 * The path dialogs write straight into the PathFindingParams given to them, so a cancel must leave
 * those params untouched. The clustering view model and the characteristics dialog are checked
 * without pressing any button.
 */
package com.intellij.uml.core.actions.analysis

import com.intellij.diagram.TestDiagram
import com.intellij.diagram.testProject
import com.intellij.diagram.util.DiagramAlgorithmsService
import com.intellij.diagram.util.DiagramAlgorithmsService.CentralityMeasureType
import com.intellij.diagram.util.DiagramAlgorithmsService.ClusteringType
import com.intellij.diagram.util.DiagramAlgorithmsService.PathDirection
import com.intellij.diagram.util.DiagramAlgorithmsService.PathFilter
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.components.JBRadioButton
import com.intellij.uml.utils.DiagramBundle
import com.intellij.util.ui.UIUtil
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JTextField
import javax.swing.SwingUtilities

class DiagramAnalysisDialogsTest {
  /**
   * doOKAction is protected in DialogWrapper, so it is reached by reflection. It is invoked on the
   * event thread, where a real OK press would run it.
   */
  private fun pressOk(dialog: DialogWrapper) {
    val ok = DialogWrapper::class.java.getDeclaredMethod("doOKAction").apply { isAccessible = true }
    SwingUtilities.invokeAndWait { ok.invoke(dialog) }
  }

  /**
   * Matches a radio button by its exact text. Kotlin's first fails the test when no button in the
   * component tree has that text.
   */
  private fun radio(root: JComponent, key: String): JBRadioButton =
    UIUtil.uiTraverser(root).filter(JBRadioButton::class.java).first { it.text == key }

  @Test
  fun `the centrality dialog hands back the measure chosen in it`() {
    lateinit var dialog: DiagramMeasureCentralityDialog
    SwingUtilities.invokeAndWait { dialog = DiagramMeasureCentralityDialog(testProject) }
    val panel = dialog.contentPanel!!
    // The connected-edges measure starts out selected. The test then switches to closeness
    // centrality and clicks the edge-direction check box once.
    assertTrue(radio(panel, DiagramBundle.message("dialog.diagram.centrality.number.of.connected.edges")).isSelected)
    radio(panel, DiagramBundle.message("dialog.diagram.centrality.closeness.centrality")).doClick()
    UIUtil.uiTraverser(panel).filter(JCheckBox::class.java)
      .first { it.text == DiagramBundle.message("dialog.diagram.centrality.consider.edge.directions") }.doClick()
    val result = dialog.showAsyncResultOnOk()
    val measure = result as CentralityMeasureType.ClosenessCentrality
    // One click on the check box leaves the option off, so the assertion also implies the option
    // started out on.
    assertFalse(measure.isConsiderEdgeDirections)
  }

  /**
   * The private future is read before OK is pressed and then awaited, so the result is whatever
   * the dialog completes it with on OK.
   */
  private fun DiagramMeasureCentralityDialog.showAsyncResultOnOk(): CentralityMeasureType {
    val field = DiagramMeasureCentralityDialog::class.java.getDeclaredField("myShowFuture").apply { isAccessible = true }
    @Suppress("UNCHECKED_CAST")
    val future = field.get(this) as java.util.concurrent.CompletableFuture<CentralityMeasureType>
    pressOk(this)
    return future.get()
  }

  @Test
  fun `a cancelled centrality dialog cancels its result`() {
    lateinit var dialog: DiagramMeasureCentralityDialog
    SwingUtilities.invokeAndWait { dialog = DiagramMeasureCentralityDialog(testProject) }
    // The future is taken before cancelling, because the test needs the same object the dialog
    // cancels.
    val field = DiagramMeasureCentralityDialog::class.java.getDeclaredField("myShowFuture").apply { isAccessible = true }
    val future = field.get(dialog) as java.util.concurrent.CompletableFuture<*>
    SwingUtilities.invokeAndWait { dialog.doCancelAction() }
    // Cancel must cancel the future rather than complete it, so a caller waiting on it sees a
    // cancellation instead of a value.
    assertTrue(future.isCancelled)
  }

  @Test
  fun `the clustering choice maps to its clustering type`() {
    val model = DiagramAutoClusteringDialog.MyViewModel()
    // A fresh view model is on edge betweenness with a quality/time ratio of 1.0.
    assertEquals(1.0, (model.clustering as ClusteringType.EdgeBetweenness).qualityTimeRatio)
    model.edgeBetweennessQualityTimeRatio = 3
    // Setting the integer ratio to 3 reads back as 0.3, so the integer counts tenths. The delta
    // absorbs floating-point error.
    assertEquals(0.3, (model.clustering as ClusteringType.EdgeBetweenness).qualityTimeRatio, 1e-9)
    model.clusteringType = ClusteringType.KMeans::class.java
    // Switching the type to k-means yields a KMeans with k of 5 without k ever being set.
    assertEquals(5, (model.clustering as ClusteringType.KMeans).k)
    model.clusteringType = String::class.java
    // A class that is no clustering type makes the getter throw rather than fall back to some
    // type.
    assertTrue(runCatching { model.clustering }.isFailure)
  }

  @Test
  fun `the neighbourhood dialog writes direction and bound into the request`() {
    val diagram = TestDiagram()
    // Source and target are the same node; only the direction and the filter are under test.
    diagram.nodes("a")
    val params = DiagramAlgorithmsService.PathFindingParams(diagram.node("a"), diagram.node("a"),
                                                            PathDirection.DIRECTED_SOURCE_TO_TARGET, PathFilter.All.getInstance())
    lateinit var dialog: DiagramFocusViewOnNodeNeighbourhoodDialog
    SwingUtilities.invokeAndWait { dialog = DiagramFocusViewOnNodeNeighbourhoodDialog(params, testProject) }
    val panel = dialog.contentPanel!!
    radio(panel, DiagramBundle.message("dialog.diagram.focus.view.on.undirected.paths")).doClick()
    radio(panel, DiagramBundle.message("dialog.diagram.focus.view.path.filter.k.shortest")).doClick()
    // The first text field in the panel is taken as the bound input. Typing "3" must come back as
    // a k-shortest bound of 3.
    UIUtil.uiTraverser(panel).filter(JTextField::class.java).first().text = "3"
    pressOk(dialog)
    assertEquals(PathDirection.UNDIRECTED, params.pathDirection)
    assertEquals(3, (params.pathFilter as PathFilter.KShortest).bound)
  }

  @Test
  fun `the dialog for paths between two nodes writes its choices into the request`() {
    val diagram = TestDiagram()
    diagram.nodes("a", "b")
    val params = DiagramAlgorithmsService.PathFindingParams(diagram.node("a"), diagram.node("b"),
                                                            PathDirection.UNDIRECTED, PathFilter.KShortest(4))
    lateinit var dialog: DiagramFocusViewOnPathBetweenTwoNodesDialog
    SwingUtilities.invokeAndWait { dialog = DiagramFocusViewOnPathBetweenTwoNodesDialog(params, testProject) }
    val panel = dialog.contentPanel!!
    // The initial radio state mirrors the params: UNDIRECTED in the request selects the undirected
    // button.
    assertTrue(radio(panel, DiagramBundle.message("dialog.diagram.focus.view.on.undirected.paths")).isSelected)
    radio(panel, DiagramBundle.message("dialog.diagram.focus.view.on.directed.paths.in.both.directions")).doClick()
    radio(panel, DiagramBundle.message("dialog.diagram.focus.view.path.filter.all")).doClick()
    pressOk(dialog)
    assertEquals(PathDirection.DIRECTED_BOTH, params.pathDirection)
    // The "all" filter is compared by equality with the shared instance.
    assertEquals(PathFilter.All.getInstance(), params.pathFilter)
  }

  @Test
  fun `a cancelled path dialog leaves the request as it was`() {
    val diagram = TestDiagram()
    diagram.nodes("a", "b")
    val params = DiagramAlgorithmsService.PathFindingParams(diagram.node("a"), diagram.node("b"),
                                                            PathDirection.UNDIRECTED, PathFilter.KShortest(4))
    lateinit var dialog: DiagramFocusViewOnPathBetweenTwoNodesDialog
    SwingUtilities.invokeAndWait { dialog = DiagramFocusViewOnPathBetweenTwoNodesDialog(params, testProject) }
    SwingUtilities.invokeAndWait { dialog.doCancelAction() }
    // The bound of 4 set in the request survives the cancel.
    assertEquals(4, (params.pathFilter as PathFilter.KShortest).bound)
  }

  @Test
  fun `the characteristics dialog shows each property as yes or no`() {
    // There are fifteen arguments: the counts 3 and 2, two doubles, then eleven booleans, seven
    // true and four false. The yes and no counts below equal these, one label per boolean.
    val characteristics = DiagramAlgorithmsService.CommonGraphCharacteristics(3, 2, 2.0 / 3, 1.0 / 3, false, true, false,
                                                                              true, false, false, true, true, true, true, true)
    lateinit var dialog: DiagramShowGraphCharacteristicsDialog
    SwingUtilities.invokeAndWait { dialog = DiagramShowGraphCharacteristicsDialog(characteristics, testProject) }
    val texts = UIUtil.uiTraverser(dialog.contentPanel!!).filter(javax.swing.JLabel::class.java).map { it.text }.toList()
    // The two integer counts are checked only as label texts somewhere in the panel; the doubles
    // are not checked.
    assertTrue("3" in texts && "2" in texts, texts.toString())
    assertEquals(7, texts.count { it == DiagramBundle.message("diagram.graph.characteristics.yes") }, texts.toString())
    assertEquals(4, texts.count { it == DiagramBundle.message("diagram.graph.characteristics.no") }, texts.toString())
  }
}
