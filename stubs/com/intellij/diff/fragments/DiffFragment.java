// Stand-in for the host platform's DiffFragment: a changed range in two compared texts.
package com.intellij.diff.fragments;

public interface DiffFragment {
  int getStartOffset1();

  int getEndOffset1();

  int getStartOffset2();

  int getEndOffset2();
}
