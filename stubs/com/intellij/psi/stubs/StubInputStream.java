// Stand-in for the host platform's StubInputStream: the stream a stub is read back from.
package com.intellij.psi.stubs;

import org.jetbrains.annotations.NotNull;

import java.io.DataInputStream;
import java.io.InputStream;

public class StubInputStream extends DataInputStream {
  public StubInputStream(@NotNull InputStream in) {
    super(in);
  }
}
