package com.intellij.lang.javascript.psi;

/**
 * The style a JS test file declares its tests in: describe/it (Jasmine, Jest, Mocha BDD), suite/test (Mocha TDD) or the
 * node:test module.
 */
public enum JSTestFileType {
  JASMINE,
  TDD,
  NODE_JS_TEST_RUNNER
}
