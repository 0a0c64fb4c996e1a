/*
 * Helpers for the action line marker, used to build its tooltip text and to log where a visual
 * edit was started.
 */
@file:JvmName("SwVisualEditingActionLineMarkerKt")

package com.intellij.swagger.core.visualEditing

import com.intellij.openapi.editor.EditorGutter
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.impl.IdeRootPane
import com.intellij.swagger.core.SwStatisticsVisualEditingPlace
import com.intellij.swagger.core.SwaggerBundle
import com.intellij.swagger.core.VISUAL_SPEC_EDITING_EVENT
import java.util.function.Supplier

/**
 * The Supplier delays the bundle lookup until the text is requested. PREVIOUS_SIBLING uses the
 * sibling message, and both child positions share the other message, each filled with the
 * template's presentable name and the element text.
 */
internal fun dynamicActionText(actionData: SwGutterActionData, elementText: String) =
  Supplier {
    when (actionData.relativePosition) {
      SwGenerationRelativePosition.PREVIOUS_SIBLING ->
        SwaggerBundle.message(
          "gutter.actions.add.new.sibling.element.prefix",
          actionData.templateData.presentableName,
          elementText,
        )
      SwGenerationRelativePosition.SIMPLE_CHILD,
      SwGenerationRelativePosition.COLLECTION_CHILD,
      -> SwaggerBundle.message("gutter.actions.add.new.element.prefix", actionData.templateData.presentableName, elementText)
    }
  }

/**
 * Maps the event source to a place: an editor gutter counts as GUTTER, the IDE root pane as
 * INTENTION, and any other source as UNKNOWN, so an event is logged in every case.
 */
internal fun countStatistics(sourcePlace: Any, project: Project) {
  val place = when (sourcePlace) {
    is EditorGutter -> SwStatisticsVisualEditingPlace.GUTTER
    is IdeRootPane -> SwStatisticsVisualEditingPlace.INTENTION
    else -> SwStatisticsVisualEditingPlace.UNKNOWN
  }
  VISUAL_SPEC_EDITING_EVENT.log(project, place)
}
