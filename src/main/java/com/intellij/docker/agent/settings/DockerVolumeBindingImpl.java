/*
 * Holds one container volume binding as a mutable bean: the path inside the container, the host
 * path or volume name, and a read-only flag. Instances are created empty and filled through
 * setters, built from the three values, or copied from any DockerVolumeBinding.
 * toCommandLineString joins the fields into the option value, and equals and hashCode compare the
 * same three fields.
 */
package com.intellij.docker.agent.settings;

import java.util.Objects;

public class DockerVolumeBindingImpl implements DockerVolumeBinding {
  private String myContainerPath;
  private String myHostPath;
  private boolean myReadOnly;

  public DockerVolumeBindingImpl() {
  }

  public DockerVolumeBindingImpl(String containerPath, String hostPath, boolean readOnly) {
    myContainerPath = containerPath;
    myHostPath = hostPath;
    myReadOnly = readOnly;
  }

  public DockerVolumeBindingImpl(DockerVolumeBinding source) {
    myContainerPath = source.getContainerPath();
    myHostPath = source.getHostPath();
    myReadOnly = source.isReadOnly();
  }

  @Override
  public String getContainerPath() {
    return myContainerPath;
  }

  public void setContainerPath(String containerPath) {
    myContainerPath = containerPath;
  }

  @Override
  public String getHostPath() {
    return myHostPath;
  }

  public void setHostPath(String hostPath) {
    myHostPath = hostPath;
  }

  @Override
  public boolean isReadOnly() {
    return myReadOnly;
  }

  public void setReadOnly(boolean readOnly) {
    myReadOnly = readOnly;
  }

  /**
   * The "-v" value, "hostPath:containerPath" with ":ro" for a read-only binding; no host path gives an anonymous volume.
   */
  public String toCommandLineString() {
    // For example, host "/data", container "/app" and read-only give "/data:/app:ro"; a null host
    // path with read-write gives just "/app".
    return (myHostPath == null ? "" : myHostPath + ":") + myContainerPath + (myReadOnly ? ":ro" : "");
  }

  @Override
  public boolean equals(Object o) {
    // Only another DockerVolumeBindingImpl can match, so a copy never equals a source of a
    // different implementation.
    return o instanceof DockerVolumeBindingImpl other && myReadOnly == other.myReadOnly &&
           Objects.equals(myContainerPath, other.myContainerPath) && Objects.equals(myHostPath, other.myHostPath);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myContainerPath, myHostPath, myReadOnly);
  }
}
