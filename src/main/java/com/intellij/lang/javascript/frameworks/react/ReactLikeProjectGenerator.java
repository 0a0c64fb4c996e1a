package com.intellij.lang.javascript.frameworks.react;

/**
 * A project generator of a React-like framework; the React wizard entry offers all of them, ordered by
 * {@link #order()}.
 */
public interface ReactLikeProjectGenerator {
  /**
   * @return the place among the React-like generators, lowest first
   */
  int order();
}
