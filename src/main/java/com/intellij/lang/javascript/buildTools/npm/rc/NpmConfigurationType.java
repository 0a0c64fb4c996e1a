/*
 * Registers the npm run configuration type with the platform, giving it a fixed id, display name,
 * tag, help topic and an icon loaded only on first use. Template configurations it creates are
 * NpmRunConfiguration instances named "npm", and getInstance fetches the registered instance
 * through ConfigurationTypeUtil.
 */
package com.intellij.lang.javascript.buildTools.npm.rc;

import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.SimpleConfigurationType;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.NotNullLazyValue;

import icons.JavaScriptLanguageIcons;

import org.jetbrains.annotations.NotNull;

public final class NpmConfigurationType extends SimpleConfigurationType implements DumbAware {
  private static final String ID = "js.build_tools.npm";

  @NlsSafe
  private static final String NAME = "npm";

  public NpmConfigurationType() {
    // The icon is wrapped in a lazy value so the icon class is not touched until the type is first
    // drawn.
    super(ID, NAME, null, NotNullLazyValue.createValue(() -> JavaScriptLanguageIcons.BuildTools.Npm.Npm_16));
  }

  @Override
  public @NotNull String getTag() {
    return "npm";
  }

  @Override
  public String getHelpTopic() {
    return "reference.dialogs.rundebug.js.build_tools.npm";
  }

  @Override
  public @NotNull RunConfiguration createTemplateConfiguration(final @NotNull Project project) {
    return new NpmRunConfiguration(project, this, "npm");
  }

  @Override
  public boolean isEditableInDumbMode() {
    // Returning true lets users edit these configurations while indexes are still being built.
    return true;
  }

  public static @NotNull NpmConfigurationType getInstance() {
    return ConfigurationTypeUtil.findConfigurationType(NpmConfigurationType.class);
  }
}
