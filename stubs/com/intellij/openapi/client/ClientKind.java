// Stand-in for the host platform's ClientKind: which sessions of the application (local, remote) are meant.
package com.intellij.openapi.client;

public enum ClientKind {
  LOCAL, REMOTE, ALL
}
