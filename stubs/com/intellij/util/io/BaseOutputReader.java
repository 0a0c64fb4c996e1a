// Stand-in for the host platform's BaseOutputReader: how a process's output is read (its Options).
package com.intellij.util.io;

public abstract class BaseOutputReader {
  public static class Options {
    public static final Options BLOCKING = new Options() {
      @Override
      public boolean policy() {
        return true;
      }
    };

    /** Whether the reader blocks on the stream (true) or polls it. */
    public boolean policy() {
      return false;
    }

    public boolean splitToLines() {
      return true;
    }

    public boolean sendIncompleteLines() {
      return true;
    }

    public boolean withSeparators() {
      return true;
    }
  }
}
