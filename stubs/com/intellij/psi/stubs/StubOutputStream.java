// Stand-in for the host platform's StubOutputStream: the stream a stub is written to.
package com.intellij.psi.stubs;

import org.jetbrains.annotations.NotNull;

import java.io.DataOutputStream;
import java.io.OutputStream;

public class StubOutputStream extends DataOutputStream {
  public StubOutputStream(@NotNull OutputStream out) {
    super(out);
  }
}
