package com.intellij.lang.javascript.completion;

/**
 * Ranks of JavaScript completion items, lowest first: a higher priority value sorts an item above others; the proximity value
 * orders items of equal priority (nearer declarations first).
 */
public enum JSLookupPriority {
  LOWEST_PRIORITY(0, 0),
  RELEVANT_NO_SMARTNESS_PRIORITY(10, 1),
  SMART_KEYWORDS_PRIORITY(20, 2),
  SMART_MATCHED_PARAMETER_NAME(30, 3),
  SMART_PRIORITY(40, 4),
  LOCAL_SCOPE_MAX_PRIORITY_EXOTIC(50, 5),
  MAX_PRIORITY(100, 10);

  private final double myPriorityValue;
  private final int myProximityValue;

  JSLookupPriority(int priorityValue, int proximityValue) {
    myPriorityValue = priorityValue;
    myProximityValue = proximityValue;
  }

  public double getPriorityValue() {
    return myPriorityValue;
  }

  public int getProximityValue() {
    return myProximityValue;
  }
}
