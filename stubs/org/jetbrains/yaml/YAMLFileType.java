// Stand-in for the YAML plug-in's YAMLFileType: .yml and .yaml files.
package org.jetbrains.yaml;

import com.intellij.openapi.fileTypes.LanguageFileType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public final class YAMLFileType extends LanguageFileType {
  public static final YAMLFileType YML = new YAMLFileType();

  private YAMLFileType() {
    super(YAMLLanguage.INSTANCE);
  }

  @Override
  public @NotNull String getName() {
    return "YAML";
  }

  @Override
  public @NotNull String getDescription() {
    return "YAML";
  }

  @Override
  public @NotNull String getDefaultExtension() {
    return "yml";
  }

  @Override
  public @Nullable Icon getIcon() {
    // This stub returns no icon, while the plug-in's YAML file type shows the YAML file icon.
    return null;
  }
}
