/*
 * Supplies the list of npm packages through which Jest can be launched, each paired with a
 * launcher script path inside the package, a boolean flag, and the leading CLI arguments placed
 * before Jest options. The Angular CLI entry is an anonymous subclass that computes its arguments
 * for each run. It calls findContextAngularProject, which reads the Angular workspace config found
 * from the run's working directory and maps the run's context file to the project containing it.
 */
package com.intellij.javascript.jest;

import com.intellij.javascript.testing.AngularCliConfig;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JestPackageProviderImpl implements JestPackageProvider {
  @Override
  @NotNull
  public List<JestPkgInfo> getPackages() {
    return List.of(
      new JestPkgInfo("@angular/cli", "bin/ng", false, List.of()) {
        @Override
        @NotNull
        public List<String> getInitialTestRunnerCliOptions(@NotNull JestRunSettings runSettings) {
          String contextAngularProjectName = findContextAngularProject(runSettings);
          // With a project found the arguments become "test" followed by the project name, e.g.
          // "test my-app"; otherwise the list is just "test".
          return contextAngularProjectName != null ? List.of("test", contextAngularProjectName) : List.of("test");
        }
      },
      new JestPkgInfo("@vue/cli-service", "bin/vue-cli-service.js", false, List.of("test:unit"), "@vue/cli-plugin-unit-jest"),
      new JestPkgInfo("react-scripts-ts", "bin/react-scripts-ts.js", true, List.of("test")),
      new JestPkgInfo("react-super-scripts", "bin/react-scripts.js", true, List.of("test")),
      new JestPkgInfo("react-awesome-scripts", "bin/react-scripts.js", true, List.of("test")),
      new JestPkgInfo("react-app-rewired", "bin/index.js", true, List.of("test")),
      new JestPkgInfo("custom-react-scripts", "bin/react-scripts.js", true, List.of("test")),
      new JestPkgInfo("@craco/craco", "bin/craco.js", true, List.of("test")),
      new JestPkgInfo("react-scripts", "bin/react-scripts.js", true, List.of("test")),
      new JestPkgInfo("jest", "bin/jest.js", false, List.of()),
      new JestPkgInfo("jest-cli", "bin/jest.js", false, List.of()));
  }

  @Nullable
  private static String findContextAngularProject(@NotNull JestRunSettings runSettings) {
    String workingDir = runSettings.getWorkingDirSystemDependentPath();
    // A relative working directory is skipped because the config lookup is given a File built from
    // this path. A missing config, a missing context file, or a file in no project all end in
    // null.
    if (FileUtil.isAbsolute(workingDir)) {
      AngularCliConfig config = AngularCliConfig.findProjectConfig(new File(workingDir));
      if (config != null) {
        VirtualFile contextFile = JestUtil.findContextFile(runSettings);
        if (contextFile != null) {
          return config.getProjectContainingFile(contextFile);
        }
      }
    }
    return null;
  }
}
