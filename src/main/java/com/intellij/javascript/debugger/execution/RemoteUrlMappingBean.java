package com.intellij.javascript.debugger.execution;

import java.util.Objects;

/**
 * One row of a JavaScript debug configuration's mapping table: a local file or folder and the remote URL it is served at.
 */
public final class RemoteUrlMappingBean {
  public String localFilePath;
  public String remoteUrl;

  public RemoteUrlMappingBean() {
  }

  public RemoteUrlMappingBean(String localFilePath, String remoteUrl) {
    this.localFilePath = localFilePath;
    this.remoteUrl = remoteUrl;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof RemoteUrlMappingBean bean)) return false;
    return Objects.equals(localFilePath, bean.localFilePath) && Objects.equals(remoteUrl, bean.remoteUrl);
  }

  @Override
  public int hashCode() {
    return Objects.hash(localFilePath, remoteUrl);
  }
}
