/*
 * Collects path-finding parameters in a dialog and returns them through a future. Edits go into a
 * mutable view model copied from the params at construction. Only on OK are they written back into
 * that same params object, which then completes the future. Cancel cancels the future and leaves
 * the params as they were.
 */
package com.intellij.uml.core.actions.analysis

import com.intellij.diagram.DiagramNode
import com.intellij.diagram.util.DiagramAlgorithmsService
import com.intellij.diagram.util.DiagramAlgorithmsService.PathDirection
import com.intellij.diagram.util.DiagramAlgorithmsService.PathFilter
import com.intellij.diagram.util.DiagramAlgorithmsService.PathFilter.All
import com.intellij.diagram.util.DiagramAlgorithmsService.PathFilter.ContainingAllControlPoints
import com.intellij.diagram.util.DiagramAlgorithmsService.PathFilter.ContainingAnyControlPoints
import com.intellij.diagram.util.DiagramAlgorithmsService.PathFilter.KShortest
import com.intellij.diagram.util.DiagramAlgorithmsService.PathFindingParams
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.uml.utils.DiagramBundle
import java.util.concurrent.CompletableFuture
import javax.swing.Action

abstract class DiagramFocusViewDialogBase(
  protected val myModel: DiagramAlgorithmsService.PathFindingParams,
  project: Project
) : DialogWrapper(project) {
  /**
   * Seeded from myModel, so the dialog opens on the current direction and filter type.
   */
  internal val myViewModel: MyPathFindingParamsViewModel = MyPathFindingParamsViewModel(myModel)
  private val myShowFuture = CompletableFuture<DiagramAlgorithmsService.PathFindingParams>()
  open fun showAsync(): CompletableFuture<DiagramAlgorithmsService.PathFindingParams> {
    ApplicationManager.getApplication().invokeLater { show() }
    return myShowFuture
  }

  override fun getOKAction(): Action {
    val okAction = super.getOKAction()
    okAction.putValue(Action.NAME, DiagramBundle.message("dialog.diagram.focus.view.find.button.title"))
    return okAction
  }

  override fun doOKAction() {
    super.doOKAction()
    // Must run before complete, so the future's result already carries the user's choices; the
    // params object is mutated in place, not copied.
    myViewModel.setToModel(myModel)
    myShowFuture.complete(myModel)
  }

  public override fun doCancelAction() {
    super.doCancelAction()
    myShowFuture.cancel(true)
  }

  internal data class MyPathFindingParamsViewModel(
    var myPathDirection: PathDirection,
    var myPathFilterClass: Class<out PathFilter?>,
    var myKShortestBound: Int,
    val myControlPoints: List<DiagramNode<*>>
  ) {
    /**
     * Only the direction and filter class come from the params; the K bound starts at 1 and the
     * control points are empty, whatever the current filter holds.
     */
    constructor(model: PathFindingParams) : this(model.pathDirection, model.pathFilter.javaClass, 1, emptyList<DiagramNode<*>>())

    fun setToModel(model: PathFindingParams) {
      model.pathDirection = myPathDirection
      // Builds a new filter from the stored class: with KShortest and a bound of 3 this gives
      // KShortest(3), All reuses its shared instance, and both control-point filters get
      // myControlPoints.
      model.pathFilter = when (myPathFilterClass) {
        All::class.java -> All.getInstance()
        KShortest::class.java -> KShortest(myKShortestBound)
        ContainingAllControlPoints::class.java -> ContainingAllControlPoints(myControlPoints)
        ContainingAnyControlPoints::class.java -> ContainingAnyControlPoints(myControlPoints)
        else -> throw IllegalStateException("Unsupported path filter: " + myPathFilterClass.toString())
      }
    }
  }
}
