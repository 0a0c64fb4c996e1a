/*
 * Contributes an Android target SDK line to chat context for projects with Android facets, using
 * the highest target SDK declared across facet models.
 */
package com.intellij.ml.llm.android

import com.android.sdklib.AndroidVersion
import com.android.tools.idea.model.AndroidModel
import com.android.tools.idea.projectsystem.ProjectSystemUtil
import com.intellij.ml.llm.core.chat.context.ProjectTechnologiesChatContextProvider
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.openapi.project.Project
import org.jetbrains.android.util.AndroidUtils

class AndroidProjectChatContextProvider : ProjectTechnologiesChatContextProvider {
  override suspend fun collectParts(project: Project, creationContext: ChatCreationContext): List<String> {
    // Projects without Android facets contribute nothing, so an empty list is returned.
    if (!AndroidUtils.hasAndroidFacets(project)) return emptyList()

    val sdkVersion = getProjectAndroidTargetSdkVersion(project)
    return listOf("Android SDK target version $sdkVersion")
  }

  private fun getProjectAndroidTargetSdkVersion(project: Project): Int {
    // Get targetSdkVersion from the module settings, and fallback on the latest SDK available
    val targetVersionFromModuleSettings = ProjectSystemUtil.getAndroidFacets(project).mapNotNull { AndroidModel.get(it)?.targetSdkVersion?.apiLevel }.maxOrNull()
    // Facets without a model or target are skipped, so targets 33 and 34 give 34; when none are
    // left, the highest base extension API is used.
    return targetVersionFromModuleSettings ?: AndroidVersion.ApiBaseExtension.values().maxOf { it.api }
  }
}
