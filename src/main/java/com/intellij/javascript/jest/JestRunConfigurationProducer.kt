/*
 * Builds Jest run configurations from an editor or project-view location, and checks whether an
 * existing configuration matches a location. Both entry points go through buildContextSettings,
 * which tries, in order, a directory, a suite or test around the element, a Jest config file or
 * the "jest" property of package.json, and finally a whole Jasmine-type test file. Each result is
 * wrapped in ExtendedSettings, whose constructor fills a blank working directory using
 * guessWorkingDir and normalizes the scope. Two configurations match when their config file,
 * working directory and normalized scope agree.
 */
package com.intellij.javascript.jest

import com.intellij.execution.actions.ConfigurationContext
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.javascript.testFramework.JsTestElementPath
import com.intellij.javascript.testFramework.JsTestFileByTestNameIndex
import com.intellij.javascript.testFramework.jasmine.JasmineFileStructure
import com.intellij.javascript.testFramework.jasmine.JasmineFileStructureBuilder
import com.intellij.javascript.testing.JsPackageDependentTestRunConfigurationProducer
import com.intellij.javascript.testing.runScope.JsTestRunScopeKind
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.JSTestFileType
import com.intellij.lang.javascript.psi.util.JSProjectUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.util.Ref
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.util.PsiUtilCore
import java.util.concurrent.atomic.AtomicBoolean

class JestRunConfigurationProducer : JsPackageDependentTestRunConfigurationProducer<JestRunConfiguration>(
  JestUtil.PKG_DESCRIPTOR, emptyList()) {

  override fun getConfigurationFactory(): ConfigurationFactory = JestConfigurationType.getInstance()

  override fun setupConfigurationFromCompatibleContext(configuration: JestRunConfiguration,
                                                       context: ConfigurationContext,
                                                       sourceElement: Ref<PsiElement>): Boolean {
    // Without a PSI location there is nothing to derive a scope from, so no configuration is
    // produced.
    val element = context.psiLocation ?: return false
    if (!isTestRunnerAvailableFor(element, context)) {
      return false
    }
    val runSettings = configuration.runSettings
    val extendedSettings = buildContextSettings(element, runSettings)

    if (extendedSettings == null) {
      return false
    }
    configuration.setRunSettings(extendedSettings.settings)
    // Reports back the element the settings were built for: the test, suite, file, directory or
    // "jest" property.
    sourceElement.set(extendedSettings.enclosingElement)
    configuration.setGeneratedName()

    return true
  }

  /**
   * see [setupConfigurationFromCompatibleContext]
   */
  override fun isConfigurationFromCompatibleContext(configuration: JestRunConfiguration, context: ConfigurationContext): Boolean {
    val element = context.psiLocation ?: return false
    // Rebuilds what setup would generate from the template configuration for this location, so the
    // comparison is against a freshly produced configuration; a non-Jest template means no match.
    val templateConfiguration = cloneTemplateConfiguration(context).configuration as? JestRunConfiguration ?: return false
    val runSettings = templateConfiguration.runSettings
    val extendedSettings = buildContextSettings(element, runSettings) ?: return false
    val thisRunSettings = extendedSettings.settings
    val thatRunSettings = configuration.runSettings

    // Only config file, working directory and normalized scope are compared, so differences in
    // other settings do not stop a match.
    return (areConfigFilesEffectivelySame(thisRunSettings, thatRunSettings)
            && thisRunSettings.workingDirSystemDependentPath == thatRunSettings.workingDirSystemDependentPath
            && thisRunSettings.scope.normalize() == thatRunSettings.scope.normalize())
  }

  /**
   * An empty generated config path also matches an explicit existing path when that path names the
   * default config file found in the generated working directory. For example, generated "" with
   * working dir /p matches an existing /p/<default name> if that file exists in /p. An empty
   * existing path against a set generated path returns false.
   */
  private fun areConfigFilesEffectivelySame(generatedSettings: JestRunSettings,
                                            existingSettings: JestRunSettings): Boolean {
    if (generatedSettings.configFileSystemDependentPath == existingSettings.configFileSystemDependentPath) {
      return true
    }
    if (generatedSettings.configFileSystemDependentPath.isEmpty()
        && existingSettings.configFileSystemDependentPath.isNotEmpty()) {
      // an empty config path means the default config file in the working dir is used
      val workdirDir = LocalFileSystem.getInstance().findFileByPath(generatedSettings.workingDirSystemDependentPath)
      if (workdirDir != null) {
        val file = findDefaultConfigFile(workdirDir)
        return file?.path == existingSettings.configFileSystemIndependentPath
      }
    }
    return false
  }

  /**
   * The more specific suite or test scope is tried before the config-file and whole-file
   * fallbacks. Returns null when the element has no virtual file.
   */
  private fun buildContextSettings(element: PsiElement, templateRunSettings: JestRunSettings): ExtendedSettings? {
    val psiFile = element.containingFile
    val file = PsiUtilCore.getVirtualFile(element) ?: return null
    val context = Context(element, psiFile, file, templateRunSettings)

    // Directories are handled on their own and never reach the file-based builders.
    if (element is PsiDirectory) {
      return buildDirectorySettings(element, context)
    }
    buildSuiteOrTestSettings(context)?.let { return it }
    buildConfigSettings(context)?.let { return it }

    return buildTestFileSettings(context)
  }

  private fun buildDirectorySettings(psiDirectory: PsiDirectory, context: Context): ExtendedSettings? {
    // A directory that is neither the guessed project dir nor contains a default config is
    // accepted only if the index reports Jasmine tests beneath it. Otherwise it yields null. The
    // project dir and config-holding dirs run ALL.
    if (context.file != psiDirectory.project.guessProjectDir() && findDefaultConfigFile(context.file) == null) {
      if (JsTestFileByTestNameIndex.hasJasmineTestsUnderDirectory(psiDirectory.project, context.file)) {
        return ExtendedSettings(context.templateRunSettings.builder()
                                  .scope(JestRunConfigurationProducerBuildDirectorySettingsClosure2(context))
                                  .build(),
                                context.file, psiDirectory)
      }
      else {
        return null
      }
    }
    return ExtendedSettings(context.templateRunSettings.builder()
                              .scope { it.kind(JsTestRunScopeKind.ALL) }
                              .build(),
                            context.file, psiDirectory)
  }

  private fun buildSuiteOrTestSettings(context: Context): ExtendedSettings? {
    val testPath = findContextSuiteOrTestPath(context.element) ?: return null
    val builder = context.templateRunSettings.builder()
    // The test file path is set first, and the kind and names are then layered onto that same
    // scope.
    builder.scope = builder.scope.builder().testFilePath(context.file.path).build()
    val testName = testPath.testName
    // With a test name the scope is TEST over suite names plus the test. For example, suites
    // ["A","B"] and test "c" give ["A","B","c"]. Without one it is SUITE over the suite names
    // only.
    if (testName != null) {
      builder.scope = builder.scope.builder()
        .kind(JsTestRunScopeKind.TEST)
        .testNames(testPath.suiteNames + testName)
        .build()
    }
    else {
      builder.scope = builder.scope.builder().kind(JsTestRunScopeKind.SUITE).testNames(testPath.suiteNames).build()
    }

    return ExtendedSettings(builder.build(), context.file, testPath.testElement)
  }

  private fun buildConfigSettings(context: Context): ExtendedSettings? {
    // A file whose name is a Jest config file runs ALL, with the file itself as the enclosing
    // element; a non-null PSI file is required.
    if (context.psiFile != null && JestUtil.isJestConfigFile(context.file.name)) {
      val settings = context.templateRunSettings.builder()
        .scope { it.setKind(JsTestRunScopeKind.ALL) }
        .build()
      return ExtendedSettings(settings, context.file, context.psiFile)
    }
    if (PackageJsonUtil.isPackageJsonFile(context.psiFile)) {
      // Within package.json, only a location inside the top-level "jest" property produces a
      // configuration here.
      val jestProp = PackageJsonUtil.findContainingTopLevelProperty(context.element)
      if (jestProp != null && "jest" == jestProp.name) {
        val settings = context.templateRunSettings.builder()
          .scope { it.setKind(JsTestRunScopeKind.ALL) }
          .build()
        return ExtendedSettings(settings, context.file, jestProp)
      }
    }
    return null
  }

  private fun buildTestFileSettings(context: Context): ExtendedSettings? {
    val file = context.psiFile as? JSFile ?: return null
    val testFileType = file.testFileType
    // Only files classified as Jasmine-type tests get a whole-file scope.
    if (testFileType != JSTestFileType.JASMINE) return null

    val builder = context.templateRunSettings.builder()
      .scope(JestRunConfigurationProducerBuildTestFileSettingsBuilderClosure(context))

    return ExtendedSettings(builder.build(), context.file, file)
  }

  private fun findContextSuiteOrTestPath(element: PsiElement): JsTestElementPath? {
    // Files and directories have no suite or test path; they are handled by the other builders.
    if (element is PsiFileSystemItem) return null

    val jsFile = getContainingJsFile(element) ?: return null
    val textRange = element.textRange ?: return null
    // Uses the cached test structure of the file and maps the element's text range to a suite/test
    // path, which is null when the range lies outside any.
    val structure = JasmineFileStructureBuilder.getInstance().fetchCachedTestFileStructure(jsFile) as JasmineFileStructure
    return structure.findTestElementPath(textRange)
  }

  private fun getContainingJsFile(element: PsiElement): JSFile? {
    return element.containingFile as? JSFile
  }

  private inner class ExtendedSettings(initialSettings: JestRunSettings,
                                       contextFileOrDir: VirtualFile,
                                       val enclosingElement: PsiElement) {
    val settings: JestRunSettings

    init {
      val project = enclosingElement.project
      // The working directory is filled before the scope is normalized, so every built
      // configuration carries both.
      settings = fixWorkingDir(initialSettings, contextFileOrDir, project).modify { it.scope = it.scope.normalize() }
    }
  }

  internal class Context(val element: PsiElement, val psiFile: PsiFile?, val file: VirtualFile, val templateRunSettings: JestRunSettings)

  companion object {
    /**
     * Returns the first existing non-directory child, checked in the order of
     * DEFAULT_CONFIG_FILE_NAMES. A directory with a matching name is skipped, and null is returned
     * when none is found.
     */
    fun findDefaultConfigFile(dir: VirtualFile): VirtualFile? {
      return JestUtil.DEFAULT_CONFIG_FILE_NAMES.asSequence()
        .mapNotNull { name -> dir.findChild(name) }
        .find { f -> !f.isDirectory }
    }
  }

  /**
   * Walks from contextFile up to the content root with the closure, which records the first
   * directory holding package.json and whether Jest was found among its dependencies. That
   * package.json directory wins over the walk's result only when it differs from it and Jest was
   * found. Otherwise the walk's result, possibly null, is returned.
   */
  fun guessWorkingDir(project: Project, contextFile: VirtualFile): VirtualFile? {
    val firstPackageJsonDir = Ref.create<VirtualFile>()
    val foundJestFromPackageJsonDeps = AtomicBoolean(false)
    val workingDirFinder = JestRunConfigurationProducerGuessWorkingDirWorkingDirClosure(
      firstPackageJsonDir, this, foundJestFromPackageJsonDeps, project)
    val workingDir =
      JSProjectUtil.processDirectoriesUpToContentRootAndFindFirst(
        project, contextFile) { workingDirFinder(it) }
    val firstPackageJson = firstPackageJsonDir.get()
    if (firstPackageJson != null && firstPackageJson != workingDir && foundJestFromPackageJsonDeps.get()) {
      return firstPackageJson
    }
    return workingDir
  }

  /**
   * Fills in a guessed working directory when the settings have none.
   */
  private fun fixWorkingDir(settings: JestRunSettings, contextFileOrDir: VirtualFile, project: Project): JestRunSettings {
    // Only a blank working directory is replaced. If no directory can be guessed, the settings are
    // returned unchanged.
    if (settings.workingDirSystemDependentPath.isBlank()) {
      val file = guessWorkingDir(project, contextFileOrDir)
      if (file != null) {
        val path = file.path
        return settings.builder().setWorkingDir(path).build()
      }
    }
    return settings
  }
}
