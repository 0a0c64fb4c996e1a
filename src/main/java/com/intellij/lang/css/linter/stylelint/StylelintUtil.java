package com.intellij.lang.css.linter.stylelint;

import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where Stylelint runs and which files configure it.
 */
public final class StylelintUtil {
  /**
   * The names of Stylelint's own config files (a package.json may also configure it, in its "stylelint" section).
   */
  private static final List<String> CONFIG_FILE_NAMES = List.of(".stylelintrc", ".stylelintrc.json", ".stylelintrc.yaml",
                                                                ".stylelintrc.yml", ".stylelintrc.js", ".stylelintrc.cjs",
                                                                ".stylelintrc.mjs", "stylelint.config.js", "stylelint.config.cjs",
                                                                "stylelint.config.mjs");

  private StylelintUtil() {
  }

  public static boolean isStylelintConfigFile(@Nullable VirtualFile file) {
    return file != null && !file.isDirectory() && CONFIG_FILE_NAMES.contains(file.getName());
  }

  /**
   * The folder Stylelint runs in for the file: the nearest one up from the file that holds a package.json or a
   * Stylelint config file; the file's own folder where none does.
   */
  public static @Nullable VirtualFile findWorkingDirectory(@NotNull VirtualFile file) {
    VirtualFile parent = file.getParent();
    for (VirtualFile dir = parent; dir != null; dir = dir.getParent()) {
      if (dir.findChild("package.json") != null || !getConfigs(dir).isEmpty()) {
        return dir;
      }
    }
    return parent;
  }

  /**
   * The files Stylelint may read its config from when it runs in the folder: the config files and package.json
   * files of the folder and of the folders above it.
   */
  public static @NotNull Collection<VirtualFile> getPossibleConfigs(@NotNull VirtualFile workingDirectory) {
    List<VirtualFile> configs = new ArrayList<>();
    for (VirtualFile dir = workingDirectory; dir != null; dir = dir.getParent()) {
      configs.addAll(getConfigs(dir));
      VirtualFile packageJson = dir.findChild("package.json");
      if (PackageJsonUtil.isPackageJsonFile(packageJson)) {
        configs.add(packageJson);
      }
    }
    return configs;
  }

  private static @NotNull List<VirtualFile> getConfigs(@NotNull VirtualFile dir) {
    List<VirtualFile> configs = new ArrayList<>();
    for (String name : CONFIG_FILE_NAMES) {
      VirtualFile config = dir.findChild(name);
      if (isStylelintConfigFile(config)) {
        configs.add(config);
      }
    }
    return configs;
  }
}
