/*
 * Base class for run configuration producers of JavaScript test runners, with static helpers for
 * locating a working directory and detecting an npm test script. Each producer holds two package
 * descriptors built from name lists: one for test runner packages and one for stop packages, both
 * read through package-private getters. The availability check looks only at the context's
 * original configuration type. guessWorkingDirectory walks up from a file's directory to the
 * nearest package.json, and hasTestScript reads a package.json's npm scripts to find one named
 * "test".
 */
package com.intellij.javascript.testing;

import com.google.common.collect.ImmutableList;
import com.intellij.execution.actions.CompatibleRunConfigurationProducer;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.javascript.nodejs.util.NodePackageDescriptor;
import com.intellij.lang.javascript.buildTools.base.JsbtTaskFetchException;
import com.intellij.lang.javascript.buildTools.npm.NpmScriptsService;
import com.intellij.lang.javascript.buildTools.npm.NpmScriptsStructure;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PathUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Marked for removal; the configuration type that subclasses compare against comes from the parent
 * producer's getConfigurationType.
 */
@Deprecated(forRemoval = true)
public abstract class JsTestRunConfigurationProducer<T extends RunConfiguration> extends CompatibleRunConfigurationProducer<T> {

  private final @NotNull NodePackageDescriptor myTestRunnerPackageDescriptor;
  private final @NotNull NodePackageDescriptor myStopPackageDescriptor;

  /**
   * The single-list form passes an empty immutable list, so the stop descriptor is built from no
   * names.
   */
  protected JsTestRunConfigurationProducer(@NotNull List<String> testRunnerPackageNames) {
    this(testRunnerPackageNames, ImmutableList.of());
  }

  protected JsTestRunConfigurationProducer(@NotNull List<String> testRunnerPackageNames, @NotNull List<String> stopPackageNames) {
    this(new NodePackageDescriptor(testRunnerPackageNames), stopPackageNames);
  }

  /**
   * The test runner descriptor is stored as given, while the stop descriptor is always built here
   * from its name list.
   */
  protected JsTestRunConfigurationProducer(@NotNull NodePackageDescriptor testRunnerPackageDescriptor,
                                           @NotNull List<String> stopPackageNames) {
    myTestRunnerPackageDescriptor = testRunnerPackageDescriptor;
    myStopPackageDescriptor = new NodePackageDescriptor(stopPackageNames);
  }

  /**
   * Uses neither the element nor the descriptors: answers true only when the context carries an
   * original configuration whose type equals this producer's type, so a missing configuration or
   * one of another type gives false.
   */
  protected boolean isTestRunnerPackageAvailableFor(@NotNull PsiElement element, @NotNull ConfigurationContext context) {
    RunConfiguration contextRunConfiguration = context.getOriginalConfiguration(getConfigurationType());
    if (contextRunConfiguration != null && contextRunConfiguration.getType().equals(getConfigurationType())) {
      return true;
    }
    return false;
  }

  @NotNull
  NodePackageDescriptor getTestRunnerPackageDescriptor() {
    return myTestRunnerPackageDescriptor;
  }

  @NotNull
  NodePackageDescriptor getStopPackageDescriptor() {
    return myStopPackageDescriptor;
  }

  public static @Nullable VirtualFile guessWorkingDirectory(@NotNull Project project, @NotNull String contextFilePath) {
    // For "/p/app/src/a.test.js" this is "/p/app/src"; a bare file name yields an empty parent and
    // falls back to the project directory guess, which may itself be null.
    final String dirPath = PathUtil.getParentPath(contextFilePath);
    if (StringUtil.isEmptyOrSpaces(dirPath)) {
      return ProjectUtil.guessProjectDir(project);
    }
    // A directory the local file system cannot find also falls back to the project directory.
    final VirtualFile dir = LocalFileSystem.getInstance().findFileByPath(dirPath);
    if (dir == null) {
      return ProjectUtil.guessProjectDir(project);
    }

    final Ref<VirtualFile> ref = Ref.create();
    // stop at the nearest package.json
    PackageJsonUtil.processUpPackageJsonFiles(project, dir, file -> {
      ref.set(file);
      return false;
    });
    VirtualFile packageJson = ref.get();
    VirtualFile result = packageJson != null ? packageJson.getParent() : null;
    // With "/p/app/package.json" present, a file in "/p/app/src" gives "/p/app"; with no
    // package.json found, the file's own directory is returned.
    return ObjectUtils.notNull(result, dir);
  }

  public static boolean hasTestScript(@NotNull Project project, @NotNull VirtualFile packageJson, @NotNull PackageJsonData data) {
    // A cheap check on the parsed top-level keys skips fetching the script structure when there is
    // no "scripts" section.
    if (!data.getTopLevelProperties().contains("scripts")) {
      return false;
    }
    try {
      NpmScriptsStructure structure = NpmScriptsService.getInstance(project).fetchBuildfileStructure(packageJson);
      // Only the exact name "test" counts, so a package with only "test:unit" gives false.
      return structure.getTaskNames().contains("test");
    }
    catch (JsbtTaskFetchException e) {
      return false;
    }
  }
}
