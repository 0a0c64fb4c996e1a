/*
 * Runs when a project opens and subscribes the conflict listener; the factory's once-only guard
 * ignores repeated openings.
 */
package com.intellij.ml.llm.completion.thirdparty

import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity

@Suppress("UnstableApiUsage")
internal class ThirdPartyConflictManager : ProjectActivity {
    override suspend fun execute(project: Project) {
        LLMCompletionThirdPartiesTrackingListener.subscribe()
    }
}
