package com.intellij.docker.deployment.ui;

import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.text.StringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The source file (a Dockerfile) of a run configuration, as the configuration stores it: relative to the project's folder
 * when inside it.
 */
public class DockerDeploymentSourcePathCombo extends TextFieldWithBrowseButton {
  /**
   * The path typed or chosen, trimmed; null when blank.
   */
  public @Nullable String getValueToApply() {
    return StringUtil.nullize(getText().trim());
  }

  public void resetUiFrom(@Nullable String path) {
    setText(StringUtil.notNullize(path));
  }

  public void resetUiFrom(@NotNull DockerDeploymentConfiguration model) {
    resetUiFrom(model.getSourceFilePath());
  }

  public void applyUiTo(@NotNull DockerDeploymentConfiguration model) {
    model.setSourceFilePath(getValueToApply());
  }
}
