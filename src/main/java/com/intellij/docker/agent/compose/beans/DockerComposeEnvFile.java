/*
 * Holds the env_file value of a compose service as a list of file paths, accepts either one path
 * or a list when created, and compares instances by that list.
 */
package com.intellij.docker.agent.compose.beans;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class DockerComposeEnvFile {

  private List<String> myEnvFiles;

  @JsonCreator
  public DockerComposeEnvFile(String envFile) {
    // The single-string form is wrapped in an immutable one-element list, so adding to the list
    // from getEnvFiles() afterwards throws UnsupportedOperationException.
    myEnvFiles = Collections.singletonList(envFile);
  }

  @JsonCreator
  public DockerComposeEnvFile(List<String> envFiles) {
    // The list is kept as given, not copied, so later changes the caller makes to it show through
    // here.
    myEnvFiles = envFiles;
  }

  public List<String> getEnvFiles() {
    return myEnvFiles;
  }

  public void setEnvFiles(List<String> envFiles) {
    myEnvFiles = envFiles;
  }

  @Override
  public String toString() {
    return "DockerComposeEnvFile{"
           + "myEnvFiles=" + myEnvFiles
           + '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    DockerComposeEnvFile file = (DockerComposeEnvFile)o;
    if (!Objects.equals(myEnvFiles, file.myEnvFiles)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // A null list hashes to 0, which matches equals treating two null lists as equal.
    return myEnvFiles != null ? myEnvFiles.hashCode() : 0;
  }
}
