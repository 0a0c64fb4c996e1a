/*
 * Pairs a local folder path with the path the Docker virtual machine uses for it. Both paths are
 * nullable and settable as a bean, and equality covers both. The two factories return the default
 * pairs for macOS and Windows.
 */
package com.intellij.docker.agent.settings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A folder of this machine and the path under which the Docker virtual machine sees it (Docker Desktop shares these).
 */
public class DockerPathMappingImpl {
  private String myLocalPath;
  private String myVirtualMachinePath;

  public DockerPathMappingImpl() {
  }

  public DockerPathMappingImpl(@Nullable String localPath, @Nullable String virtualMachinePath) {
    myLocalPath = localPath;
    myVirtualMachinePath = virtualMachinePath;
  }

  public @Nullable String getLocalPath() {
    return myLocalPath;
  }

  public void setLocalPath(@Nullable String localPath) {
    myLocalPath = localPath;
  }

  public @Nullable String getVirtualMachinePath() {
    return myVirtualMachinePath;
  }

  public void setVirtualMachinePath(@Nullable String virtualMachinePath) {
    myVirtualMachinePath = virtualMachinePath;
  }

  /**
   * On macOS the shared folder keeps the same path on both sides.
   */
  public static @NotNull DockerPathMappingImpl createMacDefaults() {
    return new DockerPathMappingImpl("/Users", "/Users");
  }

  /**
   * On Windows the drive becomes a lowercase leading segment, so C:\Users maps to /c/Users; the
   * backslash is doubled only as a string literal escape.
   */
  public static @NotNull DockerPathMappingImpl createWinDefaults() {
    return new DockerPathMappingImpl("C:\\Users", "/c/Users");
  }

  /**
   * Both paths are compared null-safely, so two empty mappings are equal; hashCode uses the same
   * two fields to stay consistent with equals.
   */
  @Override
  public boolean equals(Object o) {
    return o instanceof DockerPathMappingImpl other &&
           java.util.Objects.equals(myLocalPath, other.myLocalPath) &&
           java.util.Objects.equals(myVirtualMachinePath, other.myVirtualMachinePath);
  }

  @Override
  public int hashCode() {
    return java.util.Objects.hash(myLocalPath, myVirtualMachinePath);
  }
}
