// Stand-in for the host platform's PossiblyDumbAware: an object that tells whether it may run while indexes are built.
package com.intellij.openapi.project;

public interface PossiblyDumbAware {
  default boolean isDumbAware() {
    return this instanceof DumbAware;
  }
}
