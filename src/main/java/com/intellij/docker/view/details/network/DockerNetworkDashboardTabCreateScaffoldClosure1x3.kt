/*
 * Sets up a stateless segment that lists key/value string pairs under a grayed, localized labels
 * heading, so one shared instance serves every call.
 */
package com.intellij.docker.view.details.network

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.scaffold.Scaffold
import com.intellij.docker.ui.utils.asNlsSafe
import com.intellij.ui.SimpleTextAttributes

internal object DockerNetworkDashboardTabCreateScaffoldClosure1x3 : (Scaffold.SegmentWithElements<Pair<String, String>>) -> Unit {
  override fun invoke(segment: Scaffold.SegmentWithElements<Pair<String, String>>) {
    segment.textFragment {
      append(DockerBundle.message("DockerRuntimeLabelsTab.tab.title"), SimpleTextAttributes.GRAYED_ATTRIBUTES)
    }
    // Each pair renders as first = second with only the value in bold; for example ("env", "prod")
    // shows env = prod.
    segment.cellRenderer = { pair ->
      append(pair.first.asNlsSafe())
      append(" = ")
      append(pair.second.asNlsSafe(), SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
    }
  }
}
