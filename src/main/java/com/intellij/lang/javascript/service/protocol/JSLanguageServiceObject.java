package com.intellij.lang.javascript.service.protocol;

/**
 * A value that is serialized as the arguments of a command sent to a language service.
 */
public interface JSLanguageServiceObject {
  /**
   * Sent by commands that have no arguments.
   */
  JSLanguageServiceObject NULL_SERVICE_OBJECT = new JSLanguageServiceObject() {
  };
}
