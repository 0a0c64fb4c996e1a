package com.intellij.indexing.shared.download

import com.intellij.openapi.project.Project

/**
 * Whether opening a project waits for its shared indexes to download before indexing it locally.
 */
interface DefaultProjectSpecificWaitForSharedIndexesSetting {
  fun waitForSharedIndexes(project: Project): Boolean
}
