package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;

/**
 * Why a type is expected at a place: a declared expectation, the context of an expression, a type check, or widening of a
 * literal type. It also carries how deep generic inference has nested to get here, so that inference which asks for the
 * expected type of an argument, which asks for inference again, stops after a few levels. Two kinds are equal when their
 * reason is the same, whatever the depth.
 */
public final class JSExpectedTypeKind {
  /** Nested inferences allowed before the expected type is no longer asked for. */
  private static final int MAX_INFERENCE_DEPTH = 5;

  public static final JSExpectedTypeKind EXPECTED = new JSExpectedTypeKind("EXPECTED", 0);
  public static final JSExpectedTypeKind CONTEXTUAL = new JSExpectedTypeKind("CONTEXTUAL", 0);
  public static final JSExpectedTypeKind TYPE_CHECKING = new JSExpectedTypeKind("TYPE_CHECKING", 0);
  public static final JSExpectedTypeKind WIDENING = new JSExpectedTypeKind("WIDENING", 0);

  private final @NotNull String myName;
  private final int myInferenceDepth;

  private JSExpectedTypeKind(@NotNull String name, int inferenceDepth) {
    myName = name;
    myInferenceDepth = inferenceDepth;
  }

  /** The same reason, one level of generic inference deeper. */
  public @NotNull JSExpectedTypeKind increaseInferenceDepth() {
    return new JSExpectedTypeKind(myName, myInferenceDepth + 1);
  }

  public boolean isInferenceDepthExceeded() {
    return myInferenceDepth > MAX_INFERENCE_DEPTH;
  }

  @Override
  public boolean equals(Object o) {
    return this == o || o instanceof JSExpectedTypeKind && myName.equals(((JSExpectedTypeKind)o).myName);
  }

  @Override
  public int hashCode() {
    return myName.hashCode();
  }

  @Override
  public String toString() {
    return myName;
  }
}
