// Stand-in for the microservices plug-in's usage events: no statistics service runs here, an event is written to the debug log.
package com.intellij.microservices.utils

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project

class MicroservicesUsageEvent(val eventId: String) {
  fun log(project: Project) {
    logger<MicroservicesUsageEvent>().debug("$eventId in ${project.name}")
  }

  fun log(project: Project, actionId: String) {
    logger<MicroservicesUsageEvent>().debug("$eventId ($actionId) in ${project.name}")
  }
}
