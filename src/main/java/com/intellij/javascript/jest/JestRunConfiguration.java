/*
 * Holds a Jest run configuration built around a JestRunSettings value that is replaced through its
 * builder whenever a field changes. An update-snapshot flag is kept separately as user data on the
 * configuration object. Settings are persisted through JestUtil XML helpers, validated by
 * JestUtil, and turned into a JestRunProfileState when run. getJestPackage resolves a missing
 * package lazily, caching it in the settings and sometimes as the project-wide default, while
 * templates are kept from auto-detecting one. The class also derives presentable names from the
 * test scope, a debug port from Node options, and Jest console properties for the test tree.
 */
package com.intellij.javascript.jest;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.RunManager;
import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.testframework.TestRunnerBundle;
import com.intellij.execution.testframework.sm.runner.SMRunnerConsolePropertiesProvider;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.javascript.JSRunProfileWithCompileBeforeLaunchOption;
import com.intellij.javascript.nodejs.NodeCommandLineUtil;
import com.intellij.javascript.nodejs.debug.NodeDebugRunConfiguration;
import com.intellij.javascript.nodejs.execution.AbstractNodeTargetRunProfile;
import com.intellij.javascript.nodejs.execution.NodeTargetRun;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.javascript.testFramework.PreferableRunConfiguration;
import com.intellij.javascript.testFramework.navigation.JSTestLocationProvider;
import com.intellij.javascript.testFramework.util.JsTestFqn;
import com.intellij.javascript.testing.runConfiguration.JsTestRunConfigurationProducer;
import com.intellij.javascript.testing.runScope.JsTestRunScope;
import com.intellij.javascript.testing.runScope.JsTestRunScopeKind;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JestRunConfiguration extends AbstractNodeTargetRunProfile
  implements NodeDebugRunConfiguration, PreferableRunConfiguration, JSRunProfileWithCompileBeforeLaunchOption,
             SMRunnerConsolePropertiesProvider {
  /**
   * Stored on the configuration object rather than in mySettings, so writeConfiguration never
   * persists it; the three snapshot methods below set, read and clear it.
   */
  private static final Key<Boolean> WITH_UPDATE_SNAPSHOT = Key.create("WITH_UPDATE_SNAPSHOT");
  /**
   * Default settings stay in place until readConfiguration or setRunSettings replaces them.
   */
  private JestRunSettings mySettings = new JestRunSettings.Builder().build();

  protected JestRunConfiguration(@NotNull Project project, @NotNull ConfigurationFactory factory, String name) {
    super(project, factory, name);
  }

  @NotNull
  public JestRunSettings getRunSettings() {
    return mySettings;
  }

  public void setRunSettings(@NotNull JestRunSettings settings) {
    NodePackage pkg = settings.getJestPackage();
    // A template given an empty-path package keeps no package at all, so getJestPackage later
    // returns a fresh empty placeholder for it.
    if (pkg != null && pkg.isEmptyPath() && RunManager.getInstance(getProject()).isTemplate(this)) {
      settings = settings.builder().setJestPackage(null).build();
    }
    mySettings = settings;
    // An explicit package chosen here also becomes the project-wide Jest package.
    if (settings.getJestPackage() != null) {
      JestUtil.setJestPackage(getProject(), settings.getJestPackage());
    }
  }

  @Override
  public @Nullable NodeJsInterpreter getInterpreter() {
    return mySettings.getInterpreterRef().resolve(getProject());
  }

  @Override
  @NotNull
  public JestRunConfigurationEditor createConfigurationEditor() {
    return new JestRunConfigurationEditor(getProject());
  }

  @Override
  public void readConfiguration(@NotNull Element element) throws InvalidDataException {
    // Replaces the settings wholesale from XML, dropping any package that was resolved and cached
    // in memory.
    mySettings = JestUtil.readXml(element);
  }

  @Override
  public void writeConfiguration(@NotNull Element element) {
    JestUtil.writeXml(element, mySettings);
  }

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
    JestUtil.checkRunConfiguration(this);
  }

  @Nullable
  @Override
  public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) throws ExecutionException {
    // Resolving the package first means a missing one is detected and cached before the profile
    // state is built.
    NodePackage pkg = getJestPackage();
    return new JestRunProfileState(this, environment, pkg, List.of());
  }

  @Override
  public int getConfiguredDebugPort() {
    // The debug port is parsed from the user's Node options string.
    return NodeCommandLineUtil.findDebugPort(mySettings.getNodeOptions());
  }

  @NotNull
  public NodePackage getJestPackage() {
    Project project = getProject();
    // Templates never auto-detect: they return the stored package or an empty-path placeholder
    // without changing the settings or the project default.
    if (RunManager.getInstance(project).isTemplate(this)) {
      return ObjectUtils.notNull(mySettings.getJestPackage(), new NodePackage(""));
    }
    NodePackage pkg = mySettings.getJestPackage();
    if (pkg == null) {
      // Searches for Jest as a direct dependency, starting from the run's context file. The result
      // can be an empty-path package rather than null, as the next check shows.
      pkg = JestUtil.PKG_DESCRIPTOR.findFirstDirectDependencyPackage(project, null, JestUtil.findContextFile(mySettings));
      if (pkg.isEmptyPath()) {
        // If nothing is found nearby, the project-wide remembered package is used. Only a package
        // detected here is saved as the new project default.
        pkg = JestUtil.getJestPackage(project);
      }
      else {
        JestUtil.setJestPackage(project, pkg);
      }
      // Caches whichever package was chosen, so later calls skip detection until the settings are
      // replaced.
      mySettings = mySettings.builder().setJestPackage(pkg).build();
    }
    return pkg;
  }

  @Override
  @Nullable
  public String suggestedName() {
    // Reads the field once into a local so every branch below works on the same settings value.
    JestRunSettings mySettings = this.mySettings;
    JsTestRunScope scope = mySettings.getScope();
    JsTestRunScopeKind scopeKind = scope.getKind();
    // For example, a DIRECTORY scope at /proj/src/__tests__ gives the bundle text with
    // "__tests__/", and a TEST_FILE scope on /proj/a.test.js gives "a.test.js". Other scope kinds
    // fall to the config file name, then to the all-tests label.
    if (scopeKind == JsTestRunScopeKind.DIRECTORY) {
      String testDir = PathUtil.getFileName(scope.getTestDirectoryPath());
      return JavaScriptBundle.message("rc.testDirectory.presentable.name", testDir + "/");
    }
    else if (scopeKind == JsTestRunScopeKind.TEST_FILE) {
      return PathUtil.getFileName(mySettings.getTestFileSystemDependentPath());
    }
    else if (scopeKind == JsTestRunScopeKind.SUITE || scopeKind == JsTestRunScopeKind.TEST) {
      List<String> testNames = scope.getTestNames();
      // SUITE and TEST scopes are named from the whole path of test names through JsTestFqn.
      return JsTestFqn.getPresentableName(testNames);
    }
    else if (!StringUtil.isEmpty(mySettings.getConfigFileSystemDependentPath())) {
      return PathUtil.getFileName(mySettings.getConfigFileSystemDependentPath());
    }
    return TestRunnerBundle.message("all.tests.scope.presentable.text");
  }

  @Override
  public @Nullable String getActionName() {
    JsTestRunScope scope = mySettings.getScope();
    JsTestRunScopeKind scopeKind = scope.getKind();
    if (scopeKind == JsTestRunScopeKind.SUITE || scopeKind == JsTestRunScopeKind.TEST) {
      // Only the innermost name is used, so names ["math", "adds"] give "adds". An empty list
      // yields an empty string rather than null.
      return StringUtil.notNullize(ContainerUtil.getLastItem(scope.getTestNames()));
    }
    return super.getActionName();
  }

  @Override
  public boolean isPreferredOver(@NotNull RunConfiguration otherRc, @NotNull PsiElement sourceElement) {
    CharSequence contents = sourceElement.getContainingFile().getViewProvider().getContents();
    // A cheap rejection when the package name is absent. Otherwise it must appear in single or
    // double quotes, as in an import, for Jest to be preferred.
    if (!StringUtil.contains(contents, "@jest/globals")) {
      return false;
    }
    return StringUtil.contains(contents, "'@jest/globals'") || StringUtil.contains(contents, "\"@jest/globals\"");
  }

  @Override
  public void onNewConfigurationCreated() {
    // Only a blank working directory is filled in, guessed from the config file path. If no
    // directory is found the settings stay unchanged.
    if (mySettings.getWorkingDirSystemDependentPath().trim().isEmpty()) {
      VirtualFile dir = JsTestRunConfigurationProducer.guessWorkingDirectory(getProject(),
                                                                             mySettings.getConfigFileSystemDependentPath());
      if (dir != null) {
        mySettings = mySettings.builder()
          .setWorkingDir(dir.getPath())
          .build();
      }
    }
  }

  @Override
  @NotNull
  public EnvironmentVariablesData getEnvData() {
    return mySettings.getEnvData();
  }

  public void setOptionUpdateSnapshot() {
    WITH_UPDATE_SNAPSHOT.set(this, true);
  }

  public boolean isOptionUpdateSnapshot() {
    // Comparing with Boolean.TRUE makes an absent, null value count as false.
    return WITH_UPDATE_SNAPSHOT.get(this) == Boolean.TRUE;
  }

  public void clearOptionUpdateSnapshot() {
    WITH_UPDATE_SNAPSHOT.set(this, null);
  }

  @Override
  @NotNull
  public SMTRunnerConsoleProperties createTestConsoleProperties(@NotNull Executor executor) {
    // The default console properties use no terminal console and no target run.
    return createTestConsoleProperties(executor, false, null);
  }

  @NotNull
  public JestConsoleProperties createTestConsoleProperties(@NotNull Executor executor, boolean withTerminalConsole,
                                                           @Nullable NodeTargetRun targetRun) {
    // Every console created here gets a location provider constructed with true.
    return new JestConsoleProperties(this, executor, new JSTestLocationProvider(true), withTerminalConsole, targetRun);
  }
}
