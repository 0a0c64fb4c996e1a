// Stand-in for the host platform's TargetEnvironmentType: a kind of run target (local, WSL, SSH, docker ...), known by its id.
package com.intellij.execution.target;

import com.intellij.ide.wizard.AbstractWizardStepEx;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.util.List;
import java.util.Map;

public abstract class TargetEnvironmentType<C extends TargetEnvironmentConfiguration> {
  public static final ExtensionPointName<TargetEnvironmentType<?>> EXTENSION_NAME = ExtensionPointName.create("com.intellij.executionTargetType");

  private final String myId;

  protected TargetEnvironmentType(@NotNull String id) {
    myId = id;
  }

  public final @NotNull String getId() {
    return myId;
  }

  public abstract @NotNull String getDisplayName();

  public abstract @NotNull Icon getIcon();

  public abstract @NotNull C createDefaultConfig();

  /** The object whose state is saved for a configuration of this type. */
  public abstract @NotNull PersistentStateComponent<?> createSerializer(@NotNull C config);

  public abstract @NotNull Configurable createConfigurable(@NotNull Project project, @NotNull C config,
                                                          @Nullable LanguageRuntimeType<?> defaultLanguage,
                                                          @Nullable Configurable parentConfigurable);

  public abstract @NotNull TargetEnvironmentRequest createEnvironmentRequest(@Nullable Project project, @NotNull C config);

  public @Nullable String getHelpTopic() {
    return null;
  }

  /** Whether this type offers the new-target wizard for the runtime type (none given: any). */
  public boolean providesNewWizard(@NotNull Project project, @Nullable LanguageRuntimeType<?> runtimeType) {
    return false;
  }

  public @Nullable List<? extends AbstractWizardStepEx> createStepsForNewWizard(@NotNull Project project, @NotNull C configToConfigure,
                                                                              @Nullable LanguageRuntimeType<?> runtimeType) {
    return null;
  }

  /** The extra settings of a volume that only this type knows; none by default. */
  public @Nullable TargetSpecificVolumeContributionUI createVolumeContributionUI() {
    return null;
  }

  public @NotNull C duplicateConfig(@NotNull C config) {
    return TargetEnvironmentTypeKt.duplicateTargetConfiguration(this, config);
  }

  public interface TargetSpecificVolumeData {
    @NotNull Map<String, String> toStorableMap();
  }

  public interface TargetSpecificVolumeContributionUI {
    @NotNull JComponent createComponent();

    void resetFrom(@NotNull Map<String, String> storedData);

    @NotNull TargetSpecificVolumeData getConfiguredValue();
  }
}
