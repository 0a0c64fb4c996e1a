// Stand-in for the host platform's EnvironmentVariablesData: user environment variables plus the "pass parent environment" flag.
package com.intellij.execution.configuration;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class EnvironmentVariablesData {
  public static final EnvironmentVariablesData DEFAULT = new EnvironmentVariablesData(Collections.emptyMap(), true);

  private static final String ENVS = "envs";
  private static final String ENV = "env";
  private static final String NAME = "name";
  private static final String VALUE = "value";
  private static final String PASS_PARENT_ENVS = "pass-parent-envs";

  private final Map<String, String> myEnvs;
  private final boolean myPassParentEnvs;

  private EnvironmentVariablesData(@NotNull Map<String, String> envs, boolean passParentEnvs) {
    myEnvs = Collections.unmodifiableMap(new LinkedHashMap<>(envs));
    myPassParentEnvs = passParentEnvs;
  }

  public static @NotNull EnvironmentVariablesData create(@NotNull Map<String, String> envs, boolean passParentEnvs) {
    return passParentEnvs && envs.isEmpty() ? DEFAULT : new EnvironmentVariablesData(envs, passParentEnvs);
  }

  public @NotNull Map<String, String> getEnvs() {
    return myEnvs;
  }

  public boolean isPassParentEnvs() {
    return myPassParentEnvs;
  }

  /**
   * Puts the variables on the command line and chooses its parent environment: none, or the IDE's (CONSOLE when
   * {@code consoleParentEnvs}, else SYSTEM).
   */
  public void configureCommandLine(@NotNull com.intellij.execution.configurations.GeneralCommandLine commandLine, boolean consoleParentEnvs) {
    commandLine.withParentEnvironmentType(!myPassParentEnvs ? com.intellij.execution.configurations.GeneralCommandLine.ParentEnvironmentType.NONE
                                          : consoleParentEnvs ? com.intellij.execution.configurations.GeneralCommandLine.ParentEnvironmentType.CONSOLE
                                          : com.intellij.execution.configurations.GeneralCommandLine.ParentEnvironmentType.SYSTEM);
    commandLine.withEnvironment(myEnvs);
  }

  /** Writes an &lt;envs&gt; child (omitted when empty) and the pass-parent-envs attribute (omitted when true). */
  public void writeExternal(@NotNull Element parent) {
    if (!myEnvs.isEmpty()) {
      Element envs = new Element(ENVS);
      for (Map.Entry<String, String> entry : myEnvs.entrySet()) {
        envs.addContent(new Element(ENV).setAttribute(NAME, entry.getKey()).setAttribute(VALUE, entry.getValue()));
      }
      parent.addContent(envs);
    }
    if (!myPassParentEnvs) {
      parent.setAttribute(PASS_PARENT_ENVS, "false");
    }
  }

  public static @NotNull EnvironmentVariablesData readExternal(@NotNull Element element) {
    Map<String, String> envs = new LinkedHashMap<>();
    Element envsElement = element.getChild(ENVS);
    if (envsElement != null) {
      for (Element env : envsElement.getChildren(ENV)) {
        String name = env.getAttributeValue(NAME);
        String value = env.getAttributeValue(VALUE);
        if (name != null && value != null) envs.put(name, value);
      }
    }
    return create(envs, !"false".equals(element.getAttributeValue(PASS_PARENT_ENVS)));
  }

  @Override
  public boolean equals(@Nullable Object o) {
    return o instanceof EnvironmentVariablesData data && myPassParentEnvs == data.myPassParentEnvs && myEnvs.equals(data.myEnvs);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myEnvs, myPassParentEnvs);
  }
}
