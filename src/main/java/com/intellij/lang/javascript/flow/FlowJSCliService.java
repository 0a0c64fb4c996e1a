package com.intellij.lang.javascript.flow;

import com.intellij.openapi.diagnostic.Logger;

/**
 * The Flow service that runs the flow command line and reads its JSON output.
 */
public final class FlowJSCliService {
  public static final Logger LOGGER = Logger.getInstance(FlowJSCliService.class);

  private FlowJSCliService() {
  }
}
