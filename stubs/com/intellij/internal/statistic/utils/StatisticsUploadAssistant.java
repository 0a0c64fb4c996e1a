// Stand-in for the host platform's StatisticsUploadAssistant: whether the user agreed to usage statistics; no agreement is asked for here.
package com.intellij.internal.statistic.utils;

public final class StatisticsUploadAssistant {
  private StatisticsUploadAssistant() {
  }

  public static boolean isCollectAllowed() {
    return false;
  }
}
