// Stand-in for the host platform's RunConfigurationBase: a run configuration of a project, made by a factory, with a name.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jdom.Element;

public abstract class RunConfigurationBase<T> extends com.intellij.openapi.util.UserDataHolderBase implements RunConfiguration, Cloneable {
  private final Project myProject;
  private final ConfigurationFactory myFactory;
  private String myName;
  private final java.util.Map<com.intellij.openapi.util.Key<?>, Object> myCopyableUserData = new java.util.concurrent.ConcurrentHashMap<>();

  protected RunConfigurationBase(@NotNull Project project, @Nullable ConfigurationFactory factory, @Nullable String name) {
    myProject = project;
    myFactory = factory;
    myName = name == null ? "" : name;
  }

  public final @NotNull Project getProject() {
    return myProject;
  }

  public @Nullable ConfigurationFactory getFactory() {
    return myFactory;
  }

  /** The icon of the configuration's factory. */
  public @Nullable javax.swing.Icon getIcon() {
    return myFactory != null ? myFactory.getIcon() : null;
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  public void setName(@NotNull String name) {
    myName = name;
  }

  /** Data kept with the configuration, which goes with it when it is copied. */
  @SuppressWarnings("unchecked")
  public @Nullable <V> V getCopyableUserData(@NotNull com.intellij.openapi.util.Key<V> key) {
    return (V)myCopyableUserData.get(key);
  }

  public <V> void putCopyableUserData(@NotNull com.intellij.openapi.util.Key<V> key, @Nullable V value) {
    if (value == null) myCopyableUserData.remove(key);
    else myCopyableUserData.put(key, value);
  }

  /** Throws when the configuration is not fit to run; a warning still lets it run. */
  public void checkConfiguration() throws RuntimeConfigurationException {
  }

  public abstract @Nullable RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) throws ExecutionException;

  /** Reads the stored settings; the base keeps the name and nothing else. */
  public void readExternal(@NotNull Element element) throws com.intellij.openapi.util.InvalidDataException {
  }

  public void writeExternal(@NotNull Element element) {
  }

  /** A copy sharing the project and factory; subclasses copy their own settings. */
  @Override
  public RunConfiguration clone() {
    try {
      return (RunConfiguration)super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
