// Stand-in for the host debugger framework's SuspendPolicy: what a hit breakpoint suspends.
package com.intellij.xdebugger.breakpoints;

public enum SuspendPolicy {
  ALL, THREAD, NONE
}
