// Stand-in for the host platform's RoamingType: whether stored state is shared between machines.
package com.intellij.openapi.components;

public enum RoamingType {
  DISABLED, LOCAL, DEFAULT;

  public boolean isRoamable() {
    return this != DISABLED && this != LOCAL;
  }
}
