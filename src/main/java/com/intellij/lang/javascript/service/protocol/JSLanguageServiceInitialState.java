package com.intellij.lang.javascript.service.protocol;

/**
 * The first line sent to a started language service: which plugin the node entry script loads, from where, and for which
 * session.
 */
public class JSLanguageServiceInitialState implements JSLanguageServiceObject {
  public String pluginName;
  public LocalFilePath pluginPath;
  public String sessionId;
}
