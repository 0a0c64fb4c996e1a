// Stand-in for the host platform's DiffFragmentImpl: a changed range in two compared texts.
package com.intellij.diff.fragments;

public class DiffFragmentImpl implements DiffFragment {
  private final int myStartOffset1;
  private final int myEndOffset1;
  private final int myStartOffset2;
  private final int myEndOffset2;

  /**
   * Offsets are kept unchecked, unlike the platform class, which logs empty or reversed fragments.
   */
  public DiffFragmentImpl(int startOffset1, int endOffset1, int startOffset2, int endOffset2) {
    myStartOffset1 = startOffset1;
    myEndOffset1 = endOffset1;
    myStartOffset2 = startOffset2;
    myEndOffset2 = endOffset2;
  }

  @Override
  public int getStartOffset1() {
    return myStartOffset1;
  }

  @Override
  public int getEndOffset1() {
    return myEndOffset1;
  }

  @Override
  public int getStartOffset2() {
    return myStartOffset2;
  }

  @Override
  public int getEndOffset2() {
    return myEndOffset2;
  }
}
