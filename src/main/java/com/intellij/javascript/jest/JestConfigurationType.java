/*
 * Registers Jest as a run configuration type: the constructor supplies the id, display name and
 * icon, and createTemplateConfiguration builds the template that new Jest configurations start
 * from. getInstance looks up the instance the platform registered instead of making a new one, so
 * all callers share it.
 */
package com.intellij.javascript.jest;

import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunConfigurationSingletonPolicy;
import com.intellij.execution.configurations.SimpleConfigurationType;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NotNullLazyValue;
import icons.JavaScriptLanguageIcons;
import org.jetbrains.annotations.NotNull;

/**
 * The Jest kind of run configuration; it is its own single factory.
 */
public final class JestConfigurationType extends SimpleConfigurationType implements DumbAware {
  public static final String NAME = "Jest";

  public JestConfigurationType() {
    // The icon is wrapped in a lazy value, so it is loaded only when first asked for.
    super("JavaScriptTestRunnerJest", NAME, null, NotNullLazyValue.createValue(() -> JavaScriptLanguageIcons.Testing.Jest));
  }

  @Override
  public @NotNull RunConfiguration createTemplateConfiguration(@NotNull Project project) {
    return new JestRunConfiguration(project, this, NAME);
  }

  @Override
  public @NotNull String getTag() {
    return "jest";
  }

  @Override
  public @NotNull String getHelpTopic() {
    return "reference.dialogs.rundebug.JavaScriptTestRunnerJest";
  }

  @Override
  public @NotNull RunConfigurationSingletonPolicy getSingletonPolicy() {
    // Under this policy a Jest configuration runs as a single instance at a time.
    return RunConfigurationSingletonPolicy.SINGLE_INSTANCE_ONLY;
  }

  @Override
  public boolean isEditableInDumbMode() {
    // Lets the configuration be edited while indexes are being built, in line with DumbAware.
    return true;
  }

  public static @NotNull JestConfigurationType getInstance() {
    return ConfigurationTypeUtil.findConfigurationType(JestConfigurationType.class);
  }
}
