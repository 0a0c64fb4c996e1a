package com.intellij.javascript.nodejs.npm;

import com.intellij.util.text.SemVer;
import java.util.List;
import java.util.Map;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The versions a registry has for one package, newest first, and its dist-tags ("latest", "next", ...).
 */
public final class AvailablePackageVersions {
  private final List<SemVer> myVersions;
  private final Map<String, SemVer> myDistTags;

  public AvailablePackageVersions(@NotNull List<SemVer> versions, @NotNull Map<String, SemVer> distTags) {
    myVersions = List.copyOf(versions);
    myDistTags = Map.copyOf(distTags);
  }

  public @NotNull List<SemVer> getVersions() {
    return myVersions;
  }

  public @Nullable SemVer findVersionByDistTag(@NotNull String distTag) {
    return myDistTags.get(distTag);
  }

  public @Nullable SemVer findVersionByLatestDistTag() {
    return findVersionByDistTag("latest");
  }
}
