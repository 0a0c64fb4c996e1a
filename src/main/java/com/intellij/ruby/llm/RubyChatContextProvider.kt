/*
 * Gathers Ruby project facts for the AI chat: a language description built from the SDK's
 * RbConfig, how rubies are managed, and the gems locked across the project's modules. collectParts
 * reads the SDK and its config inside read actions and returns no parts at all if either is
 * missing or the config is empty. Parts that come back null, such as a missing gem list, are
 * dropped from the result.
 */
package com.intellij.ruby.llm

import com.intellij.ml.llm.core.chat.context.ProjectTechnologiesChatContextProvider
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.openapi.application.readAction
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import org.jetbrains.plugins.ruby.gem.bundler.GemfileLock
import org.jetbrains.plugins.ruby.ruby.sdk.RbConfig
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerHandlerBase
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerSdkData

internal class RubyChatContextProvider : ProjectTechnologiesChatContextProvider {
  /**
   * Computed once, on first use, and consulted only when more than 200 dependencies are found.
   */
  private val mostPopularGems: Set<String> by lazy(RubyChatContextProviderMostPopularGemsClosure2)

  override suspend fun collectParts(project: Project, creationContext: ChatCreationContext): List<String> {
    val rubySdk: Sdk = readAction(RubyChatContextProviderCollectPartsRubySdkClosure(project)) ?: return emptyList()
    val rbConfig: RbConfig? = readAction(RubyChatContextProviderCollectPartsRbConfigClosure(rubySdk))
    if (rbConfig == null || rbConfig.isEmpty()) return emptyList()

    return listOfNotNull(
      RubyLLMUtils.computeLanguageContext(rbConfig, rubySdk),
      computeVersionManagerContext(rubySdk),
      computeGemfileLockContext(project),
    )
  }

  private fun computeGemfileLockContext(project: Project): String? {
    // Gems from every module are merged, and distinct() drops repeats by GemSpec equality.
    val projectDependencies: List<GemfileLock.GemSpec> = ModuleManager.getInstance(project).modules.asSequence()
      .mapNotNull(RubyChatContextProviderComputeGemfileLockContextProjectDependenciesClosure)
      .flatMap(RubyChatContextProviderComputeGemfileLockContextProjectDependenciesClosure2)
      .distinct().toList()
    if (projectDependencies.isEmpty()) return null

    // When there are too many dependencies, keep the popular gems and fill the rest up to the limit
    val dependenciesToShow = if (projectDependencies.size > 200) {
      val (popularProjectDependencies, nonPopularProjectDependencies) = projectDependencies.partition { mostPopularGems.contains(it.name) }
      // Example: 250 gems with 30 popular gives those 30 first, then the first 170 others, 200 in
      // all; popular gems move ahead of the rest.
      popularProjectDependencies + nonPopularProjectDependencies.take(200 - popularProjectDependencies.size)
    } else {
      projectDependencies
    }
    return "Project ruby dependencies are: " + dependenciesToShow.joinToString(", ", transform = RubyChatContextProviderComputeGemfileLockContextClosure)
  }

  /**
   * A RubyVersionManagerHandlerBase handler is named by its id; no version-manager data, or any
   * other handler, reads as system ruby.
   */
  private fun computeVersionManagerContext(rubySdk: Sdk) =
    when (val versionManagerHandler = RubyVersionManagerSdkData.from(rubySdk)?.handler) {
      is RubyVersionManagerHandlerBase -> "${versionManagerHandler.id} version manager that should use it to manage rubies"
      else -> "system ruby"
    }
}
