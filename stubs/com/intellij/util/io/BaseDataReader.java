// Stand-in for the host platform's BaseDataReader: how a process's output stream is waited on.
package com.intellij.util.io;

public abstract class BaseDataReader {
  public enum SleepingPolicy {SIMPLE, BLOCKING}
}
