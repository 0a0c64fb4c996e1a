/*
 * The three kinds of change a remote-module event can report.
 */
package com.intellij.lang.javascript.modules.remote;

public enum JSRemoteModulesEventType {
  CREATED, MODIFIED, REMOVED
}
