/*
 * Connects Vitest run configurations to the IDE coverage framework. The platform checks
 * isApplicableTo, then builds a coverage-enabled configuration and, from it, a suite. Coverage
 * data is keyed by absolute source file paths, which is why qualified names here are file paths.
 * Results are shown through the project's annotator service and a directory-based coverage view.
 * That view's root is the content root of the first covered file found. Per-test coverage,
 * untouched-file reporting, test lookup and rebuild-and-rerun are all turned off.
 */
package com.intellij.javascript.testing.vitest.coverage

import com.intellij.coverage.CoverageAnnotator
import com.intellij.coverage.CoverageDataManager
import com.intellij.coverage.CoverageEngine
import com.intellij.coverage.CoverageFileProvider
import com.intellij.coverage.CoverageRunner
import com.intellij.coverage.CoverageSuite
import com.intellij.coverage.CoverageSuitesBundle
import com.intellij.coverage.view.CoverageViewExtension
import com.intellij.coverage.view.CoverageViewManager
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.WrappingRunConfiguration
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration
import com.intellij.execution.testframework.AbstractTestProxy
import com.intellij.javascript.testing.vitest.VitestRunConfiguration
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.coverage.view.DirectoryCoverageViewExtension
import com.intellij.coverage.view.CoverageListRootNode
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.project.ProjectUtil
import com.intellij.psi.PsiManager

import java.io.File
import java.util.Date

class VitestCoverageEngine : CoverageEngine() {

  override fun isApplicableTo(configuration: RunConfigurationBase<*>): Boolean {
    // Unwrapping lets a Vitest configuration that is wrapped by another run profile still count as
    // applicable.
    return WrappingRunConfiguration.unwrapRunProfile(configuration) is VitestRunConfiguration
  }

  override fun canHavePerTestCoverage(configuration: RunConfigurationBase<*>): Boolean {
    return false
  }

  override fun createCoverageEnabledConfiguration(configuration: RunConfigurationBase<*>): CoverageEnabledConfiguration {
    return VitestCoverageEnabledConfiguration(configuration)
  }

  override fun createCoverageSuite(
    covRunner: CoverageRunner,
    name: String,
    coverageDataFileProvider: CoverageFileProvider,
    filters: Array<out String>?,
    lastCoverageTimeStamp: Long,
    suiteToMerge: String?,
    coverageByTestEnabled: Boolean,
    branchCoverage: Boolean,
    trackTestFolders: Boolean,
    project: Project,
  ): CoverageSuite {
    return VitestCoverageSuite(
      covRunner,
      name,
      coverageDataFileProvider,
      lastCoverageTimeStamp,
      coverageByTestEnabled,
      branchCoverage,
      trackTestFolders,
      project,
      this,
    )
  }

  override fun createCoverageSuite(
    covRunner: CoverageRunner,
    name: String,
    coverageDataFileProvider: CoverageFileProvider,
    config: CoverageEnabledConfiguration,
  ): CoverageSuite? {
    // Only configurations created by createCoverageEnabledConfiguration here get a suite; any
    // other kind yields null.
    return if (config is VitestCoverageEnabledConfiguration) {
      // Delegates to the full overload with no filters, the current time as the timestamp and no
      // suite to merge. Per-test and branch coverage are off, and test folders are tracked.
      createCoverageSuite(covRunner,
                          name,
                          coverageDataFileProvider,
                          null,
                          Date().time,
                          null,
                          false,
                          false,
                          true,
                          config.configuration.project)
    }
    else null
  }

  /**
   * The given runner is not passed on; the suite is built from this engine alone.
   */
  override fun createEmptyCoverageSuite(coverageRunner: CoverageRunner): CoverageSuite {
    return VitestCoverageSuite(this)
  }

  override fun getCoverageAnnotator(project: Project): CoverageAnnotator {
    // The annotator is a project-level service; if it is not registered, this fails fast with the
    // class name and its classloader in the message.
    return project.getService(VitestCoverageAnnotator::class.java)
           ?: throw IllegalStateException(
             "Cannot find service ${VitestCoverageAnnotator::class.java.name} " +
             "in $project (classloader=${VitestCoverageAnnotator::class.java.classLoader}"
           )
  }

  override fun coverageEditorHighlightingApplicableTo(psiFile: PsiFile): Boolean {
    return psiFile is JSFile
  }

  override fun acceptedByFilters(psiFile: PsiFile, suite: CoverageSuitesBundle): Boolean {
    return true
  }

  override fun recompileProjectAndRerunAction(module: Module, suite: CoverageSuitesBundle, chooseSuiteAction: Runnable): Boolean {
    return false
  }

  /**
   * Qualified names are absolute file paths, matching how findRootDir reads coverage data keys;
   * the output file is ignored.
   */
  override fun getQualifiedName(outputFile: File, sourceFile: PsiFile): String? {
    return getQName(sourceFile)
  }

  /**
   * A PSI file with no virtual file gives an empty set rather than a null entry.
   */
  override fun getQualifiedNames(sourceFile: PsiFile): Set<String> {
    return setOfNotNull(getQName(sourceFile))
  }

  override fun includeUntouchedFileInCoverage(
    qualifiedName: String,
    outputFile: File,
    sourceFile: PsiFile,
    suite: CoverageSuitesBundle,
  ): Boolean {
    // Untouched files are never added to coverage.
    return false
  }

  override fun collectSrcLinesForUntouchedFile(classFile: File, suite: CoverageSuitesBundle): List<Int>? {
    return null
  }

  override fun findTestsByNames(testNames: Array<out String>, project: Project): List<PsiElement> {
    return emptyList()
  }

  override fun getTestMethodName(element: PsiElement, testProxy: AbstractTestProxy): String? {
    return null
  }

  override fun getPresentableText(): String {
    return JavaScriptBundle.message("vitest.coverage.presentable.text")
  }

  override fun coverageProjectViewStatisticsApplicableTo(fileOrDir: VirtualFile): Boolean {
    // Project view statistics are shown on files only; directories get none.
    return !fileOrDir.isDirectory
  }

  override fun createCoverageViewExtension(
    project: Project,
    suiteBundle: CoverageSuitesBundle,
    stateBean: CoverageViewManager.StateBean
  ): CoverageViewExtension {
    val coverageAnnotator = getCoverageAnnotator(project)
    return object : DirectoryCoverageViewExtension(project, coverageAnnotator, suiteBundle, stateBean) {
      override fun createRootNode(): AbstractTreeNode<*> {
        // This runs under read access because the VFS, project index and PSI lookups below require
        // it; Throwable is the declared exception type.
        return ReadAction.compute<AbstractTreeNode<*>, Throwable> {
          // Falls back to the guessed project directory when no covered file has a usable content
          // root.
          val rootDir = findRootDir(project, suiteBundle)
                        ?: ProjectUtil.guessProjectDir(myProject)!!
          val psiDirectory = PsiManager.getInstance(myProject).findDirectory(rootDir)!!
          CoverageListRootNode(myProject, psiDirectory, mySuitesBundle, myStateBean)
        }
      }
    }
  }

  companion object {
    /**
     * Returns null for PSI files that are not backed by a virtual file.
     */
    private fun getQName(sourceFile: PsiFile): String? = sourceFile.virtualFile?.path

    // Content root of the first valid file that has coverage data
    private fun findRootDir(project: Project, suitesBundle: CoverageSuitesBundle): VirtualFile? {
      val coverageDataManager = CoverageDataManager.getInstance(project)
      for (suite in suitesBundle.suites) {
        // Suites whose data cannot be loaded are skipped.
        val coverageData = suite.getCoverageData(coverageDataManager) ?: continue
        for (fullPath in coverageData.classes.keys) {
          // The cast asserts that each key is a path string and throws ClassCastException
          // otherwise.
          fullPath as String
          // Looks up the file without refreshing the VFS, so a path the VFS does not yet know is
          // skipped.
          val file = VfsUtil.findFileByIoFile(File(fullPath), false) ?: continue
          if (!file.isValid) {
            continue
          }
          val contentRoot = ProjectFileIndex.getInstance(project).getContentRootForFile(file)
          // A file outside any content root gives null, and the search moves on to the next path.
          if (contentRoot != null && contentRoot.isDirectory && contentRoot.isValid) {
            return contentRoot
          }
        }
      }
      // No suite had a covered file inside the project's content roots.
      return null
    }
  }
}
