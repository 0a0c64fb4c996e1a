// Stand-in for the host platform's BaseOutputReader: how a process's output is read (its Options).
package com.intellij.util.io;

public abstract class BaseOutputReader extends BaseDataReader {
  public static class Options {
    public static final Options BLOCKING = new Options() {
      @Override
      public SleepingPolicy policy() {
        return SleepingPolicy.BLOCKING;
      }
    };

    public SleepingPolicy policy() {
      return SleepingPolicy.SIMPLE;
    }

    /** Whether the text is passed on line by line (true) or as it comes. */
    public boolean splitToLines() {
      return true;
    }

    /** Whether a line still missing its end is passed on when no more text comes for now. */
    public boolean sendIncompleteLines() {
      return true;
    }
  }
}
