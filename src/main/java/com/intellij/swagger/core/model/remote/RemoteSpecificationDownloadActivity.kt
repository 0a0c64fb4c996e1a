/*
 * Starts a forced refresh of the project's cached remote specifications when a project opens. It
 * does not run when the application is in unit-test or headless mode.
 */
package com.intellij.swagger.core.model.remote

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.extensions.ExtensionNotApplicableException
import com.intellij.openapi.progress.blockingContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity

@Suppress("UnstableApiUsage")
internal class RemoteSpecificationDownloadActivity : ProjectActivity {
    init {
        // Throwing from the constructor makes the platform skip this activity, so tests and
        // headless runs queue no download.
        if (ApplicationManager.getApplication().run { isUnitTestMode || isHeadlessEnvironment }) {
            throw ExtensionNotApplicableException.create()
        }
    }

    override suspend fun execute(project: Project) {
        blockingContext {
            // Forces the update and passes false for notify. blockingContext lets this
            // non-suspending call run inside the suspend execute.
            RemoteSpecificationModel.getInstance(project).updateCachedRemoteSpecifications(true, false)
        }
    }
}
