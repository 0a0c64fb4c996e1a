/*
 * Holds a Jest configuration's settings as final fields; every change goes through Builder, which
 * copies all eight fields out of an instance and back into a new one. modify chains builder(), the
 * caller's change and build(), so the original stays as it was. Paths are stored as given and
 * converted to the system's separators each time a getter reads them.
 */
package com.intellij.javascript.jest;

import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.javascript.testing.runScope.JsTestRunScope;
import com.intellij.openapi.util.io.FileUtil;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The settings of a Jest run configuration; changed only through a {@link Builder}.
 */
public final class JestRunSettings {
  /**
   * Replaced only when the test file path is expanded, never in the config file or working folder
   * paths.
   */
  private static final String USER_HOME_MACRO = "$USER_HOME$";

  private final String myConfigFilePath;
  private final NodeJsInterpreterRef myInterpreterRef;
  private final String myNodeOptions;
  private final NodePackage myJestPackage;
  private final String myWorkingDir;
  private final String myJestOptions;
  private final EnvironmentVariablesData myEnvData;
  private final JsTestRunScope myScope;

  private JestRunSettings(@NotNull Builder builder) {
    myConfigFilePath = builder.myConfigFilePath;
    myInterpreterRef = builder.myInterpreterRef;
    myNodeOptions = builder.myNodeOptions;
    myJestPackage = builder.myJestPackage;
    myWorkingDir = builder.myWorkingDir;
    myJestOptions = builder.myJestOptions;
    myEnvData = builder.myEnvData;
    myScope = builder.myScope;
  }

  /**
   * For example "a/b/jest.config.js" comes back as "a\b\jest.config.js" on Windows and unchanged
   * elsewhere; the default "" stays "".
   */
  public @NotNull String getConfigFileSystemDependentPath() {
    return FileUtil.toSystemDependentName(myConfigFilePath);
  }

  public @NotNull String getConfigFileSystemIndependentPath() {
    return FileUtil.toSystemIndependentName(myConfigFilePath);
  }

  public @NotNull NodeJsInterpreterRef getInterpreterRef() {
    return myInterpreterRef;
  }

  public @NotNull String getNodeOptions() {
    return myNodeOptions;
  }

  /**
   * The only field that may be null: it stays null unless the builder was given a package.
   */
  public @Nullable NodePackage getJestPackage() {
    return myJestPackage;
  }

  public @NotNull String getWorkingDirSystemDependentPath() {
    return FileUtil.toSystemDependentName(myWorkingDir);
  }

  public @NotNull String getWorkingDirSystemIndependentPath() {
    return FileUtil.toSystemIndependentName(myWorkingDir);
  }

  public @NotNull String getJestOptions() {
    return myJestOptions;
  }

  public @NotNull EnvironmentVariablesData getEnvData() {
    return myEnvData;
  }

  public @NotNull JsTestRunScope getScope() {
    return myScope;
  }

  public @NotNull String getTestFileSystemDependentPath() {
    // Reads the path from the scope without expanding $USER_HOME$.
    return FileUtil.toSystemDependentName(myScope.getTestFilePath());
  }

  /**
   * The test file path with {@code $USER_HOME$} replaced by the user's home folder.
   */
  public @NotNull String getTestFileSystemDependentPathAndExpandMacros() {
    // For example, with user.home "/home/u", "$USER_HOME$/p/a.test.js" becomes
    // "/home/u/p/a.test.js"; String.replace swaps every occurrence of the macro.
    return FileUtil.toSystemDependentName(myScope.getTestFilePath().replace(USER_HOME_MACRO, System.getProperty("user.home")));
  }

  /**
   * The builder starts from this object's values; since the fields here are final, its later
   * changes reach only the instances it builds.
   */
  public @NotNull Builder builder() {
    return new Builder(this);
  }

  /**
   * A copy of these settings changed through a builder started from them.
   */
  public @NotNull JestRunSettings modify(@NotNull Function1<? super Builder, Unit> change) {
    Builder builder = builder();
    // The change works on the builder, so this instance is left as it was and only the returned
    // copy differs.
    change.invoke(builder);
    return builder.build();
  }

  /**
   * A fresh builder has empty strings for every path and option, the project's interpreter,
   * default environment variables, an empty scope and no Jest package.
   */
  public static final class Builder {
    private String myConfigFilePath = "";
    private NodeJsInterpreterRef myInterpreterRef = NodeJsInterpreterRef.createProjectRef();
    private String myNodeOptions = "";
    private NodePackage myJestPackage;
    private String myWorkingDir = "";
    private String myJestOptions = "";
    private EnvironmentVariablesData myEnvData = EnvironmentVariablesData.DEFAULT;
    private JsTestRunScope myScope = new JsTestRunScope.Builder().build();

    public Builder() {
    }

    /**
     * Copies the field references one by one, so a settings object rebuilt without changes holds
     * the same values, including a null package.
     */
    private Builder(@NotNull JestRunSettings settings) {
      myConfigFilePath = settings.myConfigFilePath;
      myInterpreterRef = settings.myInterpreterRef;
      myNodeOptions = settings.myNodeOptions;
      myJestPackage = settings.myJestPackage;
      myWorkingDir = settings.myWorkingDir;
      myJestOptions = settings.myJestOptions;
      myEnvData = settings.myEnvData;
      myScope = settings.myScope;
    }

    public @NotNull Builder setConfigFilePath(@NotNull String configFilePath) {
      myConfigFilePath = configFilePath;
      return this;
    }

    public @NotNull Builder setInterpreterRef(@NotNull NodeJsInterpreterRef interpreterRef) {
      myInterpreterRef = interpreterRef;
      return this;
    }

    public @NotNull Builder setNodeOptions(@NotNull String nodeOptions) {
      myNodeOptions = nodeOptions;
      return this;
    }

    /**
     * Accepts null, which clears the package.
     */
    public @NotNull Builder setJestPackage(@Nullable NodePackage jestPackage) {
      myJestPackage = jestPackage;
      return this;
    }

    public @NotNull Builder setWorkingDir(@NotNull String workingDir) {
      myWorkingDir = workingDir;
      return this;
    }

    public @NotNull Builder setJestOptions(@NotNull String jestOptions) {
      myJestOptions = jestOptions;
      return this;
    }

    public @NotNull Builder setEnvData(@NotNull EnvironmentVariablesData envData) {
      myEnvData = envData;
      return this;
    }

    public @NotNull JsTestRunScope getScope() {
      return myScope;
    }

    /**
     * Unlike the other setters this returns nothing, so it can't be chained.
     */
    public void setScope(@NotNull JsTestRunScope scope) {
      myScope = scope;
    }

    /**
     * Changes the scope through a builder started from the current one.
     */
    public @NotNull Builder scope(@NotNull Function1<? super JsTestRunScope.Builder, Unit> change) {
      JsTestRunScope.Builder scopeBuilder = myScope.builder();
      // myScope is replaced only after the change returns; if the change throws, the previous
      // scope stays.
      change.invoke(scopeBuilder);
      myScope = scopeBuilder.build();
      return this;
    }

    public @NotNull JestRunSettings build() {
      // Each call makes a new instance, so later builder changes don't reach settings built
      // earlier.
      return new JestRunSettings(this);
    }
  }
}
