// Stand-in for the host platform's SimpleConfigurationType: a kind of run configuration that is its own single factory.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NotNullLazyValue;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

/**
 * A run configuration kind that is its own factory, returning the stored id, name and lazily made
 * icon, and using its id as its tag.
 */
public abstract class SimpleConfigurationType extends ConfigurationFactory implements ConfigurationType {
  private final String myId;
  private final String myName;
  private final String myDescription;
  private final NotNullLazyValue<Icon> myIcon;

  protected SimpleConfigurationType(@NotNull String id, @NotNull String name, @Nullable String description,
                                    @NotNull NotNullLazyValue<Icon> icon) {
    myId = id;
    myName = name;
    myDescription = description;
    myIcon = icon;
  }

  public abstract @NotNull RunConfiguration createTemplateConfiguration(@NotNull Project project);

  @Override
  public @NotNull String getId() {
    return myId;
  }

  public @NotNull String getDisplayName() {
    return myName;
  }


  public @NotNull Icon getIcon() {
    return myIcon.getValue();
  }

  public @NotNull String getTag() {
    return myId;
  }

  public @Nullable String getHelpTopic() {
    return null;
  }

  public @NotNull RunConfigurationSingletonPolicy getSingletonPolicy() {
    return RunConfigurationSingletonPolicy.SINGLE_INSTANCE;
  }

  public boolean isEditableInDumbMode() {
    return false;
  }
}
