package com.intellij.javascript.jest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * A package that runs Jest: jest itself, or a tool that wraps it (react-scripts, the Vue CLI service, ...), with the
 * script to start and the arguments that make it run the tests.
 */
public class JestPkgInfo {
  private final String myPackageName;
  private final String myBinFilePath;
  private final boolean myReactScriptsFamily;
  private final List<String> myInitialTestRunnerCliOptions;
  private final String myRequiredDependency;

  public JestPkgInfo(@NotNull String packageName,
                     @NotNull String binFilePath,
                     boolean reactScriptsFamily,
                     @NotNull List<String> initialTestRunnerCliOptions) {
    this(packageName, binFilePath, reactScriptsFamily, initialTestRunnerCliOptions, null);
  }

  /**
   * @param requiredDependency a package that must be a dependency too for this one to run Jest (a Vue CLI plug-in)
   */
  public JestPkgInfo(@NotNull String packageName,
                     @NotNull String binFilePath,
                     boolean reactScriptsFamily,
                     @NotNull List<String> initialTestRunnerCliOptions,
                     @Nullable String requiredDependency) {
    myPackageName = packageName;
    myBinFilePath = binFilePath;
    myReactScriptsFamily = reactScriptsFamily;
    myInitialTestRunnerCliOptions = initialTestRunnerCliOptions;
    myRequiredDependency = requiredDependency;
  }

  public @NotNull String getPackageName() {
    return myPackageName;
  }

  /**
   * The script to start, relative to the package folder.
   */
  public @NotNull String getBinFilePath() {
    return myBinFilePath;
  }

  public boolean isReactScriptsFamily() {
    return myReactScriptsFamily;
  }

  /**
   * The arguments that come first, before Jest's own, e.g. "test" for react-scripts.
   */
  public @NotNull List<String> getInitialTestRunnerCliOptions(@NotNull JestRunSettings runSettings) {
    return myInitialTestRunnerCliOptions;
  }

  public @Nullable String getRequiredDependency() {
    return myRequiredDependency;
  }
}
