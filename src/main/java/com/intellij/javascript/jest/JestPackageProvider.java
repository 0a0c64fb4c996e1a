package com.intellij.javascript.jest;

import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Names the packages that run Jest; the providers are registered under {@link #EP_NAME}.
 */
public interface JestPackageProvider {
  ExtensionPointName<JestPackageProvider> EP_NAME = ExtensionPointName.create("com.intellij.javascript.jestPackageProvider");

  @NotNull List<JestPkgInfo> getPackages();

  /**
   * The packages of all providers, in the order the providers list them.
   */
  static @NotNull List<JestPkgInfo> getAllJestPackageInfos() {
    List<JestPkgInfo> infos = new ArrayList<>();
    for (JestPackageProvider provider : EP_NAME.getExtensionList()) {
      infos.addAll(provider.getPackages());
    }
    return infos;
  }

  static @Nullable JestPkgInfo findJestPackageInfo(@NotNull String packageName) {
    for (JestPkgInfo info : getAllJestPackageInfos()) {
      if (info.getPackageName().equals(packageName)) return info;
    }
    return null;
  }
}
