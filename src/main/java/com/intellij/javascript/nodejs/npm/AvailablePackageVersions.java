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
  private final Map<SemVer, VersionInfo> myVersionInfos;

  public AvailablePackageVersions(@NotNull List<SemVer> versions, @NotNull Map<String, SemVer> distTags) {
    this(versions, distTags, Map.of());
  }

  public AvailablePackageVersions(@NotNull List<SemVer> versions, @NotNull Map<String, SemVer> distTags,
                                  @NotNull Map<SemVer, VersionInfo> versionInfos) {
    myVersions = List.copyOf(versions);
    myDistTags = Map.copyOf(distTags);
    myVersionInfos = Map.copyOf(versionInfos);
  }

  /**
   * What the registry tells of each version, by version.
   */
  public @NotNull Map<SemVer, VersionInfo> getVersionInfos() {
    return myVersionInfos;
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

  /**
   * One version in the registry: whether it is deprecated, and the URL of its package archive (null when not given).
   */
  public static final class VersionInfo {
    private final boolean myDeprecated;
    private final @Nullable String myUrl;

    public VersionInfo(boolean deprecated, @Nullable String url) {
      myDeprecated = deprecated;
      myUrl = url;
    }

    public boolean isDeprecated() {
      return myDeprecated;
    }

    public @Nullable String getUrl() {
      return myUrl;
    }
  }
}
