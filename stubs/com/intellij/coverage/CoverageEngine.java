// Stand-in for the host's coverage framework CoverageEngine: the kind of coverage a run configuration gathers.
package com.intellij.coverage;

import com.intellij.coverage.view.CoverageViewExtension;
import com.intellij.coverage.view.CoverageViewManager;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;
import com.intellij.execution.testframework.AbstractTestProxy;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.List;
import java.util.Set;

public abstract class CoverageEngine {
  public static final ExtensionPointName<CoverageEngine> EP_NAME = new ExtensionPointName<>("com.intellij.coverageEngine");

  public abstract boolean isApplicableTo(@NotNull RunConfigurationBase<?> conf);

  public abstract @NotNull CoverageEnabledConfiguration createCoverageEnabledConfiguration(@NotNull RunConfigurationBase<?> conf);

  public abstract @Nullable CoverageSuite createCoverageSuite(@NotNull CoverageRunner covRunner, @NotNull String name,
                                                              @NotNull CoverageFileProvider coverageDataFileProvider,
                                                              @NotNull CoverageEnabledConfiguration config);

  // what the coverage view, editor and project view ask of an engine; an engine that shows them overrides these

  public boolean canHavePerTestCoverage(@NotNull RunConfigurationBase<?> conf) {
    return false;
  }

  /**
   * Here this overload returns null whatever it is given, so no suite is built unless a subclass
   * overrides it; the platform class leaves building a suite to each engine.
   */
  public @Nullable CoverageSuite createCoverageSuite(@NotNull CoverageRunner covRunner, @NotNull String name,
                                                     @NotNull CoverageFileProvider coverageDataFileProvider, String @Nullable [] filters,
                                                     long lastCoverageTimeStamp, @Nullable String suiteToMerge, boolean coverageByTestEnabled,
                                                     boolean branchCoverage, boolean trackTestFolders, Project project) {
    return null;
  }

  public @Nullable CoverageSuite createEmptyCoverageSuite(@NotNull CoverageRunner coverageRunner) {
    return null;
  }

  /**
   * Null here, so an engine that does not override this has no project-view annotator; the
   * platform class leaves the annotator to each engine.
   */
  public @Nullable CoverageAnnotator getCoverageAnnotator(@NotNull Project project) {
    return null;
  }

  public boolean coverageEditorHighlightingApplicableTo(@NotNull PsiFile psiFile) {
    return false;
  }

  public boolean acceptedByFilters(@NotNull PsiFile psiFile, @NotNull CoverageSuitesBundle suite) {
    return true;
  }

  public boolean recompileProjectAndRerunAction(@NotNull Module module, @NotNull CoverageSuitesBundle suite, @NotNull Runnable chooseSuiteAction) {
    return false;
  }

  public @Nullable String getQualifiedName(@NotNull File outputFile, @NotNull PsiFile sourceFile) {
    return null;
  }

  public @NotNull Set<String> getQualifiedNames(@NotNull PsiFile sourceFile) {
    return Set.of();
  }

  public boolean includeUntouchedFileInCoverage(@NotNull String qualifiedName, @NotNull File outputFile, @NotNull PsiFile sourceFile,
                                                @NotNull CoverageSuitesBundle suite) {
    return false;
  }

  public @Nullable List<Integer> collectSrcLinesForUntouchedFile(@NotNull File classFile, @NotNull CoverageSuitesBundle suite) {
    return null;
  }

  public @NotNull List<PsiElement> findTestsByNames(String @NotNull [] testNames, @NotNull Project project) {
    return List.of();
  }

  public @Nullable String getTestMethodName(@NotNull PsiElement element, @NotNull AbstractTestProxy testProxy) {
    return null;
  }

  public abstract @NotNull String getPresentableText();

  public boolean coverageProjectViewStatisticsApplicableTo(@NotNull VirtualFile fileOrDir) {
    return false;
  }

  public @Nullable CoverageViewExtension createCoverageViewExtension(@NotNull Project project, @NotNull CoverageSuitesBundle suiteBundle,
                                                                     @NotNull CoverageViewManager.StateBean stateBean) {
    return null;
  }
}
