// Stand-in for the host platform's TargetEnvironmentConfiguration: the stored settings of one run target, of a type known by id.
package com.intellij.execution.target;

import org.jetbrains.annotations.NotNull;

public abstract class TargetEnvironmentConfiguration {
  private final String myTypeId;

  protected TargetEnvironmentConfiguration(@NotNull String typeId) {
    myTypeId = typeId;
  }

  public final @NotNull String getTypeId() {
    return myTypeId;
  }

  private String myDisplayName = "";
  /** Where the project's root is on the target; empty when not set. */
  public @NotNull String projectRootOnTarget = "";
  private final ContributedConfigurationsList<LanguageRuntimeConfiguration, LanguageRuntimeType<?>> myRuntimes =
    new ContributedConfigurationsList<>();

  public @NotNull String getDisplayName() {
    return myDisplayName;
  }

  public void setDisplayName(@NotNull String displayName) {
    myDisplayName = displayName;
  }

  /** Gives the target its type's name. */
  public void resetDisplayName() {
    TargetEnvironmentType<?> type = TargetEnvironmentTypeKt.getTargetType(this);
    myDisplayName = type == null ? "" : type.getDisplayName();
  }

  /** The language runtimes configured on this target. */
  public @NotNull ContributedConfigurationsList<LanguageRuntimeConfiguration, LanguageRuntimeType<?>> getRuntimes() {
    return myRuntimes;
  }
}
