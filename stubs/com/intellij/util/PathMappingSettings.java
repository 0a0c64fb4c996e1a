// Stand-in for the host platform's PathMappingSettings: a list of local/remote path pairs.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class PathMappingSettings {
  private final List<PathMapping> myPathMappings;

  public PathMappingSettings() {
    this(null);
  }

  public PathMappingSettings(@Nullable List<? extends PathMapping> mappings) {
    myPathMappings = mappings == null ? new ArrayList<>() : new ArrayList<>(mappings);
  }

  public @NotNull List<PathMapping> getPathMappings() {
    return myPathMappings;
  }

  public void add(@NotNull PathMapping mapping) {
    myPathMappings.add(mapping);
  }

  public void addMapping(@Nullable String local, @Nullable String remote) {
    add(new PathMapping(local, remote));
  }


  public boolean isEmpty() {
    return myPathMappings.isEmpty();
  }

  /** The path under the first mapping whose local root holds it, moved to that mapping's remote root; other paths stay as given. */
  public @NotNull String convertToRemote(@NotNull String localPath) {
    for (PathMapping mapping : myPathMappings) {
      String localRoot = mapping.getLocalRoot();
      if (localRoot == null || mapping.getRemoteRoot() == null || !localPath.startsWith(localRoot)) continue;
      String rest = localPath.substring(localRoot.length());
      if (rest.isEmpty() || rest.startsWith("/") || rest.startsWith("\\") || localRoot.endsWith("/")) {
        return mapping.getRemoteRoot() + rest.replace('\\', '/');
      }
    }
    return localPath;
  }

  public static class PathMapping {
    private String myLocalRoot;
    private String myRemoteRoot;

    public PathMapping() {
    }

    public PathMapping(@Nullable String localRoot, @Nullable String remoteRoot) {
      myLocalRoot = localRoot;
      myRemoteRoot = remoteRoot;
    }

    public String getLocalRoot() {
      return myLocalRoot;
    }

    public void setLocalRoot(String localRoot) {
      myLocalRoot = localRoot;
    }

    public String getRemoteRoot() {
      return myRemoteRoot;
    }

    public void setRemoteRoot(String remoteRoot) {
      myRemoteRoot = remoteRoot;
    }
  }
}
