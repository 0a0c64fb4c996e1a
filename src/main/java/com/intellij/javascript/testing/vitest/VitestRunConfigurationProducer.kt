/*
 * Builds and matches Vitest run configurations from the element a run was invoked on.
 * buildContextSettings picks a scope in a fixed order: a directory, then a suite or test inside a
 * file, then a Vitest config file, then a whole test file, and the first non-null result wins.
 * Each result is wrapped in ExtendedSettings, which fills a blank working directory by walking up
 * from the context file and normalizes the scope. Setup writes these settings into a new
 * configuration, while the compatibility check rebuilds them from a template and compares them
 * with an existing one.
 */
package com.intellij.javascript.testing.vitest

import com.intellij.execution.actions.ConfigurationContext
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.javascript.testFramework.JsTestElementPath
import com.intellij.javascript.testFramework.JsTestFileByTestNameIndex
import com.intellij.javascript.testFramework.jasmine.JasmineFileStructureBuilder
import com.intellij.javascript.testing.JSTestRunnerManager
import com.intellij.javascript.testing.JsPackageDependentTestRunConfigurationProducer
import com.intellij.javascript.testing.runConfiguration.JsTestRunConfigurationProducer
import com.intellij.javascript.testing.runScope.JsTestRunScopeKind
import com.intellij.javascript.testing.vitest.config.VitestConfig
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.JSTestFileType
import com.intellij.lang.javascript.psi.util.JSProjectUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.util.PsiUtilCore
import com.intellij.util.asSafely
import java.util.concurrent.atomic.AtomicBoolean

class VitestRunConfigurationProducer : JsPackageDependentTestRunConfigurationProducer<VitestRunConfiguration>(VitestUtil.PKG_DESCRIPTOR, emptyList()) {

  override fun getConfigurationFactory(): ConfigurationFactory = VitestConfigurationType.instance

  override fun setupConfigurationFromCompatibleContext(
    configuration: VitestRunConfiguration,
    context: ConfigurationContext,
    sourceElement: Ref<PsiElement>,
  ): Boolean {
    val element = context.psiLocation ?: return false
    if (!isTestRunnerAvailableFor(element, context)) return false
    val extendedSettings = buildContextSettings(element, configuration.settings) ?: return false
    configuration.settings = extendedSettings.settings
    // The flag passed is whether the resulting scope covers all tests, as it does for a project
    // root directory or a Vitest config file.
    VitestWatchProvider.Util.configureWatchMode(configuration, configuration.settings.scope.kind == JsTestRunScopeKind.ALL)
    // The enclosing element becomes the source element: the test or suite element, the config
    // property, or the whole file or directory.
    sourceElement.set(extendedSettings.enclosingElement)
    configuration.setGeneratedName()
    return true
  }

  override fun isConfigurationFromCompatibleContext(configuration: VitestRunConfiguration, context: ConfigurationContext): Boolean {
    val element = context.psiLocation ?: return false
    // Settings are built from a fresh template clone rather than from the candidate, so the
    // comparison is against what a new configuration from this context would hold.
    val templateConfiguration = cloneTemplateConfiguration(context).configuration as? VitestRunConfiguration ?: return false
    val extendedSettings = buildContextSettings(element, templateConfiguration.settings) ?: return false
    val thisRunSettings = extendedSettings.settings
    val thatRunSettings = configuration.settings
    // Paths are compared in system-independent form so C:\a\vitest.config.ts matches
    // C:/a/vitest.config.ts. Scopes are normalized on both sides, because the candidate's stored
    // scope may not be normalized.
    return FileUtil.toSystemIndependentName(thisRunSettings.configFilePath) == FileUtil.toSystemIndependentName(thatRunSettings.configFilePath)
           && FileUtil.toSystemIndependentName(thisRunSettings.workingDir) == FileUtil.toSystemIndependentName(thatRunSettings.workingDir)
           && thisRunSettings.scope.normalize() == thatRunSettings.scope.normalize()
  }

  private fun buildContextSettings(element: PsiElement, templateRunSettings: VitestRunSettings): ExtendedSettings? {
    val psiFile = element.containingFile
    // Without a virtual file nothing can be scoped, so the element yields no configuration.
    val virtualFile = PsiUtilCore.getVirtualFile(element) ?: return null
    val context = Context(element, psiFile, virtualFile, templateRunSettings)
    return when (element) {
      is PsiDirectory -> buildDirectorySettings(element, context)
      else -> {
        // The order matters: an element inside a test block gets a SUITE or TEST scope before the
        // file-level fallbacks apply, and a config file is checked before the test-file case.
        buildSuiteOrTestSettings(context)
        ?: buildConfigSettings(context)
        ?: buildTestFileSettings(context)
      }
    }
  }

  private fun buildDirectorySettings(psiDirectory: PsiDirectory, context: Context): ExtendedSettings? {
    val file = context.file
    val project = psiDirectory.project
    // The project directory, or a directory holding a default Vitest config, runs everything with
    // scope ALL.
    if (file == ProjectUtil.guessProjectDir(project) || VitestConfig.findDefaultConfigFile(context.file) != null) {
      return ExtendedSettings(
        context.templateRunSettings.builder()
          .scope { builder ->
            builder.kind(JsTestRunScopeKind.ALL)
          }.build(),
        context.file,
        psiDirectory)
    }
    // Any other directory qualifies only if the index reports Jasmine-style tests beneath it.
    // Otherwise no configuration is offered.
    if (!JsTestFileByTestNameIndex.hasJasmineTestsUnderDirectory(psiDirectory.project, context.file)) {
      return null
    }
    return ExtendedSettings(
      context.templateRunSettings.builder()
        .scope { builder ->
          builder.kind(JsTestRunScopeKind.DIRECTORY)
          builder.testDirectoryPath(context.file.path)
        }.build(),
      context.file,
      psiDirectory)
  }

  private fun buildSuiteOrTestSettings(context: Context): ExtendedSettings? {
    val testPath = findContextSuiteOrTestPath(context.element) ?: return null
    val builder = context.templateRunSettings.builder()
    // The file path is set first so that both the SUITE and TEST branches keep it when they add
    // kind and names.
    builder.scope = builder.scope.builder().testFilePath(context.file.path).build()
    val testName = testPath.testName
    // A null test name means the element is inside a suite but not inside a test. An element
    // inside it("b") within describe("a") gives TEST ["a","b"], while one directly in
    // describe("a") gives SUITE ["a"].
    if (testName == null) {
      builder.scope = builder.scope.builder()
        .kind(JsTestRunScopeKind.SUITE)
        .testNames(testPath.suiteNames)
        .build()
    }
    else {
      builder.scope = builder.scope.builder()
        .kind(JsTestRunScopeKind.TEST)
        .testNames(testPath.suiteNames + testName)
        .build()
    }
    val settings = builder.build()
    return ExtendedSettings(settings, context.file, testPath.testElement)
  }

  private fun buildConfigSettings(context: Context): ExtendedSettings? {
    // The psiFile check excludes elements without a containing file, such as directories.
    if (context.psiFile != null && VitestConfig.isConfigFile(context.file)) {
      val testProperty = VitestConfig.findAncestorTestConfigProperty(context.element)
      // A non-Vitest config file qualifies only when the element sits under its test property.
      if (testProperty != null || VitestConfig.isVitestConfigFile(context.file)) {
        val settings = context.templateRunSettings.builder()
          .scope(
            context.templateRunSettings.scope.builder()
              .kind(JsTestRunScopeKind.ALL)
              .build()
          ).build()
        // The test property is the source element when one was found; otherwise the whole config
        // file is used.
        return ExtendedSettings(settings, context.file, testProperty ?: context.psiFile)
      }
    }
    return null
  }

  private fun buildTestFileSettings(context: Context): ExtendedSettings? {
    // Only files classified as JASMINE test files get a TEST_FILE scope. Every other type,
    // including null, returns null.
    val testFileType = context.psiFile.asSafely<JSFile>()?.testFileType
    when (testFileType) {
      JSTestFileType.JASMINE -> {
        val builder = context.templateRunSettings.builder()
        builder.scope = builder.scope.builder()
          .kind(JsTestRunScopeKind.TEST_FILE)
          .testFilePath(context.file.path)
          .build()
        // The non-null assertion holds here, because a non-null testFileType required psiFile to
        // be a JSFile.
        return ExtendedSettings(builder.build(), context.file, context.psiFile!!)
      }
      else -> return null
    }
  }

  private fun findContextSuiteOrTestPath(element: PsiElement): JsTestElementPath? {
    // Files and directories have no suite or test path, so the caller falls through to the config
    // and test-file checks.
    if (element is PsiFileSystemItem) return null
    val jsFile = element.getContainingJsFile() ?: return null
    val textRange = element.textRange ?: return null
    val fileStructure = JasmineFileStructureBuilder.getInstance().fetchCachedTestFileStructure(jsFile)
    // Looks up the suite/test chain whose range contains the element's text range, using the
    // cached structure of the file.
    return fileStructure.findTestElementPath(textRange)
  }

  private fun PsiElement.getContainingJsFile(): JSFile? {
    return this.containingFile as? JSFile
  }

  private fun guessWorkingDir(project: Project, contextFile: VirtualFile): VirtualFile? {
    val firstPackageJsonDir = Ref.create<VirtualFile?>()
    val basedOnVitestDeclaredDependency = AtomicBoolean(false)
    // A directory matches when it holds a default Vitest config, or a package.json that declares
    // this runner's package or has a test script. firstPackageJsonDir records the nearest
    // package.json seen, whether or not it matched.
    val workingDir = JSProjectUtil.processDirectoriesUpToContentRootAndFindFirst(project, contextFile) { dir ->
      if (VitestConfig.findDefaultConfigFile(dir) != null) {
        dir
      }
      else {
        val packageJson = PackageJsonUtil.findChildPackageJsonFile(dir)
        if (packageJson != null) {
          firstPackageJsonDir.setIfNull(dir)
          val packageJsonData = PackageJsonData.getOrCreate(packageJson)
          // Passing this lets the manager check the package descriptor of this producer.
          if (JSTestRunnerManager.isDeclaredInPackageJson(packageJsonData, this)) {
            basedOnVitestDeclaredDependency.set(true)
            dir
          }
          else if (JsTestRunConfigurationProducer.hasTestScript(project, packageJson, packageJsonData)) {
            dir
          }
          else {
            null
          }
        }
        else {
          null
        }
      }
    }
    // Example: for a file in packages/app/src, say packages/app/package.json lacks vitest and a
    // test script, and the root declares vitest. The walk returns the root, but the flag is set,
    // so packages/app is used.
    val firstPackageJson = firstPackageJsonDir.get()
    // The nearest package.json directory wins only if the match was based on a declared vitest dependency
    return when {
      firstPackageJson == null -> workingDir
      firstPackageJson == workingDir -> workingDir
      basedOnVitestDeclaredDependency.get() -> firstPackageJson
      else -> workingDir
    }
  }

  private fun fixWorkingDir(settings: VitestRunSettings, contextFileOrDir: VirtualFile, project: Project): VitestRunSettings {
    // A working directory already set in the template is kept. If none can be guessed, the
    // settings stay blank.
    if (settings.workingDir.isBlank()) {
      val workingDir = guessWorkingDir(project, contextFileOrDir)
      if (workingDir != null) {
        return settings.builder().workingDir(workingDir.path).build()
      }
    }
    return settings
  }

  /**
   * All settings are computed eagerly at construction, and the project comes from the enclosing
   * element.
   */
  private inner class ExtendedSettings(initialSettings: VitestRunSettings, contextFileOrDir: VirtualFile, val enclosingElement: PsiElement) {

    val settings = this@VitestRunConfigurationProducer
      .fixWorkingDir(initialSettings, contextFileOrDir, this.enclosingElement.project)
      .modify {
        // Normalizing here keeps generated scopes comparable with the normalized scopes in the
        // compatibility check.
        it.scope = it.scope.normalize()
      }
  }

  /**
   * psiFile is nullable because a directory element has no containing file, and file is the
   * virtual file of the element itself.
   */
  private class Context(
    val element: PsiElement,
    val psiFile: PsiFile?,
    val file: VirtualFile,
    val templateRunSettings: VitestRunSettings,
  )
}
