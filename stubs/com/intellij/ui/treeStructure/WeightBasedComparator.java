// Stand-in for the host platform's WeightBasedComparator: orders tree nodes (here by their text when asked to).
package com.intellij.ui.treeStructure;

import java.util.Comparator;

public class WeightBasedComparator implements Comparator<Object> {
  private final boolean myCompareToString;

  public WeightBasedComparator(boolean compareToString) {
    myCompareToString = compareToString;
  }

  @Override
  public int compare(Object first, Object second) {
    return myCompareToString ? String.valueOf(first).compareToIgnoreCase(String.valueOf(second)) : 0;
  }
}
