package com.intellij.docker.view.details.compose

import com.intellij.docker.ui.utils.select
import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.openapi.project.DumbAware

/**
 * Turns the container name in front of the first ':' of a log line into a link that selects that container.
 */
class DockerComposeProjectDashboardTabRefreshTabHandlerFilterClosure1x1 internal constructor(private val tab: DockerComposeProjectDashboardTab) : Filter, DumbAware {

  override fun applyFilter(line: String, entireLength: Int): Filter.Result {
    // The line's start offset within the whole console text, e.g. entireLength 120 and a 20-char
    // line give 100.
    val textStartOffset = entireLength - line.length
    // A line without ':' gives -1, which is clamped to 0 so the highlighted range becomes empty
    // instead of negative.
    val headerLength = line.indexOf(":")
    return Filter.Result(
      textStartOffset, textStartOffset + maxOf(headerLength, 0),
      HyperlinkInfo {
        // Runs only on click; the name is re-read from the line and matched against containers
        // known at that moment, doing nothing when none matches.
        val containerName = line.substring(0, line.indexOf(":"))
        tab.runtime.context.runtimesManager.containers.values.find { it.presentableName == containerName }?.let { container ->
          container.select()
        }
      }
    )
  }

}
