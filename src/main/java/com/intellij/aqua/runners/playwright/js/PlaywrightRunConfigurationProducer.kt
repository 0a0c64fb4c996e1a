/*
 * Creates and recognises Playwright run configurations from an editor or project-view location,
 * and decides when they should beat Jest or Vitest configurations made for the same place. Setup
 * and matching both derive settings through buildContextSettings, which returns the settings
 * together with the PSI element they were built for. Setup also requires an available test runner
 * and a matching Playwright config, while matching compares only the working directory and scope.
 * Preference and replacement rely on index-based Playwright detection, with directory names as a
 * fallback.
 */
package com.intellij.aqua.runners.playwright.js

import com.intellij.aqua.runners.js.core.ExtendedJsTestRunConfigurationProducer
import com.intellij.execution.actions.ConfigurationContext
import com.intellij.execution.actions.ConfigurationFromContext
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.javascript.jest.JestRunConfiguration
import com.intellij.javascript.testFramework.JsTestFileByTestNameIndex
import com.intellij.javascript.testFramework.util.PlaywrightDetectionUtils
import com.intellij.javascript.testing.runScope.JsTestRunScopeKind
import com.intellij.javascript.testing.vitest.VitestRunConfiguration
import com.intellij.lang.javascript.library.JSLibraryUtil
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.io.FileUtil
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.util.PsiUtilCore

class PlaywrightRunConfigurationProducer : ExtendedJsTestRunConfigurationProducer<PlaywrightRunSettings, PlaywrightRunConfiguration>(
  pkgNames = listOf("@playwright/test"),
  stopPackageNames = emptyList(),
  configFileNames = PLAYWRIGHT_CONFIG_FILE_NAMES
) {

  /**
   * Configuration classes that this producer gives way to in isPreferredConfiguration whenever the
   * source element does not look like Playwright.
   */
  private val nonE2EJasmineStructureConfigurations: List<Class<out RunConfiguration>> =
    listOf(JestRunConfiguration::class.java, VitestRunConfiguration::class.java)

  // Directory names that suggest the files under them are Playwright tests.
  private val playwrightDirNamesHeuristic: List<String> =
    listOf("e2e", "e2e_tests", "e2e-tests", "playwright", "Playwright", "playwright_tests", "playwright-tests")

  override fun getConfigurationFactory(): ConfigurationFactory =
    ConfigurationTypeUtil.findConfigurationType(PlaywrightConfigurationType::class.java)

  override fun setupConfigurationFromCompatibleContext(configuration: PlaywrightRunConfiguration,
                                                       context: ConfigurationContext,
                                                       sourceElement: Ref<PsiElement>): Boolean {
    val element = context.psiLocation ?: return false
    if (!isTestRunnerAvailableFor(element, context)) return false
    if (!isUnderCorrectPlaywrightConfig(context)) return false

    // The configuration's current settings serve as the template; if no scope can be built, false
    // leaves the context unclaimed.
    val (settings, originalPsiElement) = this.buildContextSettings(element, configuration.settings) ?: return false
    configuration.settings = settings
    // The source element is the one the settings were built for, which can differ from the clicked
    // psiLocation.
    sourceElement.set(originalPsiElement)
    configuration.setGeneratedName()
    return true
  }

  override fun isConfigurationFromCompatibleContext(configuration: PlaywrightRunConfiguration, context: ConfigurationContext): Boolean {
    val element = context.psiLocation ?: return false

    // Settings are rebuilt from a fresh template clone rather than from the given configuration,
    // so the comparison reflects what setup would produce for this context now.
    val templateConfiguration = cloneTemplateConfiguration(context).configuration as? PlaywrightRunConfiguration ?: return false
    val thisRunSettings = this.buildContextSettings(element, templateConfiguration.settings)?.first ?: return false
    val thatRunSettings = configuration.settings

    // Paths are normalised to forward slashes so separator differences on Windows don't break
    // equality; all other settings fields are ignored.
    return FileUtil.toSystemIndependentName(thisRunSettings.workingDir) == FileUtil.toSystemIndependentName(thatRunSettings.workingDir)
           && thisRunSettings.scope == thatRunSettings.scope
  }

  override fun isPreferredConfiguration(self: ConfigurationFromContext?, other: ConfigurationFromContext?): Boolean {
    // Unless the element looks like a Playwright test, Jest and Vitest configurations are preferred over this one.
    if (self != null && other != null) {
      val sourceElement = self.sourceElement
      // Example: for /proj/e2e/login.spec.ts next to a Jest configuration, the "e2e" heuristic
      // returns true, so the decision falls through to the superclass.
      if (!isPlaywrightMostProbableFor(sourceElement) && nonE2EJasmineStructureConfigurations.any { it.isInstance(other.configuration) }) {
        return false
      }
    }
    return super.isPreferredConfiguration(self, other)
  }

  override fun shouldReplace(self: ConfigurationFromContext, other: ConfigurationFromContext): Boolean {
    // Replace other configurations when a narrower-than-all scope is selected and it looks like a Playwright test.
    val selfConfiguration = self.configuration as? PlaywrightRunConfiguration ?: return false

    // Configurations covering all tests never replace others, even in a Playwright project.
    return selfConfiguration.settings.scope.kind != JsTestRunScopeKind.ALL
           && isPlaywrightMostProbableFor(self.sourceElement)
  }

  /**
   * Index-based detection is tried first; directory names are only a fallback.
   */
  private fun isPlaywrightMostProbableFor(element: PsiElement): Boolean {
    if (isPlaywrightDetectedOnIndexingFor(element)) return true

    // An element inside a file uses that file's path, and a directory uses its own path; any other
    // element yields false. For example, /proj/tests/e2e/a.spec.ts matches "e2e".
    val fileOrDirPath = ((element.containingFile ?: element) as? PsiFileSystemItem)?.virtualFile?.path ?: return false
    return playwrightDirNamesHeuristic.any { JSLibraryUtil.containsDirInPath(fileOrDirPath, it) }
  }

  /**
   * A JS file is decided by the import check alone, even when that check is false; a directory is
   * decided by the test-name index; anything else is false.
   */
  private fun isPlaywrightDetectedOnIndexingFor(element: PsiElement): Boolean {
    (element.containingFile as? JSFile)?.let { return PlaywrightDetectionUtils.hasPlaywrightPackageImport(it) }

    (element as? PsiDirectory)?.let {
      return JsTestFileByTestNameIndex.hasPlaywrightTestsUnderDirectory(element.project, it.virtualFile)
    }

    return false
  }

  internal fun isPlaywrightCompatibleContext(context: ConfigurationContext): Boolean {
    val element = context.psiLocation ?: return false
    // Default builder settings are the template; a non-null result means that some scope can be
    // built for this location.
    return buildContextSettings(element, PlaywrightRunSettings.Builder().build()) != null
  }

  private fun buildContextSettings(element: PsiElement, templateRunSettings: PlaywrightRunSettings)
    : Pair<PlaywrightRunSettings, PsiElement>? {
    val containingFile = element.containingFile
    // Elements without a virtual file produce no settings.
    val virtualFile = PsiUtilCore.getVirtualFile(element) ?: return null
    val context = ExtendedJsTestRunConfigurationProducer.Context(element, containingFile, virtualFile, templateRunSettings)

    // The first non-null result wins, so directory scope takes precedence over suite or test
    // scope, and both over whole-file scope.
    return tryBuildDirectorySettings(context)
           ?: tryBuildSuiteOrTestSettings(context)
           ?: tryBuildTestFileSettings(context)
  }
}
