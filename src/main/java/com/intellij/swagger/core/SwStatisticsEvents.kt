package com.intellij.swagger.core

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project

/**
 * Usage events of the plugin. No usage statistics service is run here, so an event is only
 * written to the debug log.
 */
class SwStatisticsEvent(val eventId: String) {
  fun log(project: Project) {
    logger<SwStatisticsEvent>().debug("$eventId in ${project.name}")
  }
}

class SwStatisticsPlaceEvent(val eventId: String) {
  fun log(project: Project, place: SwStatisticsVisualEditingPlace) {
    logger<SwStatisticsPlaceEvent>().debug("$eventId at ${place.id} in ${project.name}")
  }
}

val EDIT_REMOTE_SPECIFICATIONS_FROM_ENDPOINTS_EVENT: SwStatisticsEvent = SwStatisticsEvent("edit.remote.specifications.from.endpoints")

val VISUAL_SPEC_EDITING_EVENT: SwStatisticsPlaceEvent = SwStatisticsPlaceEvent("visual.spec.editing")
