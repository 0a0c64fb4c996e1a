// Stand-in for the host platform's AuthType: how remote credentials authenticate.
package com.intellij.remote;

public enum AuthType {
  PASSWORD,
  KEY_PAIR,
  OPEN_SSH
}
