/*
 * Gates project shared-index downloading: it is off in unit-test mode and needs both registry keys
 * on. KIND tags decision keys and index ids.
 */
package com.intellij.indexing.shared.ultimate.project

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.registry.Registry

object ProjectSharedIndexes {
  const val KIND = "project"

  fun isEnabled() = !ApplicationManager.getApplication().isUnitTestMode &&
                    Registry.`is`("shared.indexes.download") &&
                    Registry.`is`("shared.indexes.project.download")
}
