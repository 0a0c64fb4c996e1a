// Stand-in for the Kotlin compiler's ApiVersion: a "major.minor" API level; the latest stable one is the bundled Kotlin's.
package org.jetbrains.kotlin.config;

import kotlin.KotlinVersion;
import org.jetbrains.annotations.NotNull;

public final class ApiVersion {
  public static final ApiVersion LATEST_STABLE = new ApiVersion(KotlinVersion.CURRENT.getMajor() + "." + KotlinVersion.CURRENT.getMinor());

  private final String myVersionString;

  private ApiVersion(@NotNull String versionString) {
    myVersionString = versionString;
  }

  public @NotNull String getVersionString() {
    return myVersionString;
  }

  @Override
  public String toString() {
    return myVersionString;
  }
}
