// Stand-in for the host platform's ReadWriteAccessDetector: the kinds of access a usage makes to a symbol.
package com.intellij.codeInsight.highlighting;

public abstract class ReadWriteAccessDetector {
  public enum Access { Read, Write, ReadWrite }
}
