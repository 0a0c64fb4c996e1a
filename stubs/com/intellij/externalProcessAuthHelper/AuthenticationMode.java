// Stand-in for the host platform's AuthenticationMode: how an external process may ask for credentials.
package com.intellij.externalProcessAuthHelper;

public enum AuthenticationMode {
  NONE, SILENT, FULL
}
