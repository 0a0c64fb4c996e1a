/*
 * Answers the per-project question of whether to wait for shared indexes by reading the flag held
 * in the project's ProjectSharedIndexState service.
 */
package com.intellij.indexing.shared.ultimate.project

import com.intellij.indexing.shared.download.DefaultProjectSpecificWaitForSharedIndexesSetting
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

class DefaultProjectSpecificWaitForSharedIndexesSettingImpl : DefaultProjectSpecificWaitForSharedIndexesSetting {
    override fun waitForSharedIndexes(project: Project): Boolean {
        // Looks up the service on every call instead of caching the value.
        return project.service<ProjectSharedIndexState>().waitForSharedIndexes
    }
}
