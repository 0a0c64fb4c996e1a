// Stand-in for the host platform's RootsChangeRescanningInfo: how much to rescan after a roots change.
package com.intellij.openapi.project;

public interface RootsChangeRescanningInfo {
  RootsChangeRescanningInfo RESCAN_DEPENDENCIES_IF_NEEDED = new RootsChangeRescanningInfo() {
  };
}
