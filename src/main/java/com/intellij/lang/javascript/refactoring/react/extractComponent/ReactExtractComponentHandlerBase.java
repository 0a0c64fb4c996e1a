package com.intellij.lang.javascript.refactoring.react.extractComponent;

/**
 * Extracting JSX markup into a React component: the kinds of component made.
 */
public abstract class ReactExtractComponentHandlerBase {
  /** A component written as a class extending React.Component, or as a function returning the markup. */
  public enum ComponentType {
    Class, Function
  }
}
