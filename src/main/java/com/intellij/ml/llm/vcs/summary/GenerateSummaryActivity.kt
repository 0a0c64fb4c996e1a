/*
 * At project startup, and only in internal mode, this enables the file, update and selection
 * commit summary settings and sets the markdown.open.vcs.log.link registry key. RunOnceUtil keys
 * the work on the given description string, so for each project it runs at most once. In
 * non-internal mode nothing happens.
 */
package com.intellij.ml.llm.vcs.summary

import com.intellij.ide.util.RunOnceUtil
import com.intellij.ml.llm.core.settings.LLMSettingsManager
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.util.registry.Registry

internal class GenerateSummaryActivity : ProjectActivity {
  override suspend fun execute(project: Project) {
    if (ApplicationManager.getApplication().isInternal) {
      RunOnceUtil.runOnceForProject(project, "Enable generate summary features in internal mode") {
        LLMSettingsManager.getInstance().setFileGenerateCommitSummaryEnabled(true)
        LLMSettingsManager.getInstance().setUpdateGenerateCommitSummaryEnabled(true)
        LLMSettingsManager.getInstance().setSelectionGenerateCommitSummaryEnabled(true)
         Registry.get("markdown.open.vcs.log.link").setValue(true)
      }
    }
  }
}
