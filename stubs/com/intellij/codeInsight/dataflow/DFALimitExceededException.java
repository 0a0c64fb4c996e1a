// Stand-in for the host platform's DFALimitExceededException: the dataflow analysis took more steps than allowed.
package com.intellij.codeInsight.dataflow;

public class DFALimitExceededException extends Exception {
  public DFALimitExceededException(String message) {
    super(message);
  }
}
