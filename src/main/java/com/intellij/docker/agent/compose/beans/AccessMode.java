package com.intellij.docker.agent.compose.beans;

/**
 * The access mode of a short-syntax volume.
 */
public enum AccessMode {
  RW("rw"), RO("ro");

  private final String myCode;

  AccessMode(String code) {
    myCode = code;
  }

  public String getCode() {
    return myCode;
  }
}
