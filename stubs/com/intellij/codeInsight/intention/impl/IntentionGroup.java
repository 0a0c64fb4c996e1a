// Stand-in for the host platform's IntentionGroup: which kind of entry of the Alt+Enter list an intention is.
package com.intellij.codeInsight.intention.impl;

public enum IntentionGroup {
  ERROR, INSPECTION, OTHER
}
