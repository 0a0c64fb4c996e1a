package com.intellij.indexing.shared.ultimate.license

import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.ultimate.PluginVerifier

// Verifies the license when a project is opened.
internal class ProjectSharedIndexesLicenseActivity : ProjectActivity {
  /**
   * Runs the plugin verification on project open, before any suggestion is requested.
   */
  override suspend fun execute(project: Project) {
    PluginVerifier.verifyUltimatePlugin()
  }
}
