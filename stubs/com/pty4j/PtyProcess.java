// Stand-in for pty4j's PtyProcess: a process attached to a pseudo terminal (no served package has pty4j).
package com.pty4j;

public abstract class PtyProcess extends Process {
  public abstract boolean isConsoleMode();
}
