// Stand-in for the microservices plug-in's EndpointsSidePanel: a tab beside the Endpoints view's list, shown for the selected items.
package com.intellij.microservices.endpoints

import com.intellij.openapi.actionSystem.DataContext
import javax.swing.JComponent

interface EndpointsSidePanel {
  fun getTitle(): String

  fun getComponent(): JComponent

  /** Whether the tab shows for the selection in the data context. */
  suspend fun isAvailable(dataContext: DataContext): Boolean

  /** The selection changed (or the tab was shown or hidden). */
  fun update(dataContext: DataContext, isActive: Boolean)
}
