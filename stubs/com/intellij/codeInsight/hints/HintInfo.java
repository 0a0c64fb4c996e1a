// Stand-in for the host platform's HintInfo: what a parameter hints provider tells the host about a call, for its exclude list.
package com.intellij.codeInsight.hints;

import java.util.List;

public abstract class HintInfo {
  public static class MethodInfo extends HintInfo {
    private final String myFullyQualifiedName;
    private final List<String> myParamNames;

    public MethodInfo(String fullyQualifiedName, List<String> paramNames) {
      myFullyQualifiedName = fullyQualifiedName;
      myParamNames = paramNames;
    }

    public String getFullyQualifiedName() {
      return myFullyQualifiedName;
    }

    public List<String> getParamNames() {
      return myParamNames;
    }
  }
}
