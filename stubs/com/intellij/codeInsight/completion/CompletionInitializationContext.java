// Stand-in for the host platform's CompletionInitializationContext: what the host knows before a completion runs (nothing the callers read),
// and the text a contributor asks to be put at the caret while completing.
package com.intellij.codeInsight.completion;

public final class CompletionInitializationContext {
  public static final OffsetKey IDENTIFIER_END_OFFSET = OffsetKey.create("identifierEnd");

  private String myDummyIdentifier;

  public String getDummyIdentifier() {
    return myDummyIdentifier;
  }

  public void setDummyIdentifier(String dummyIdentifier) {
    myDummyIdentifier = dummyIdentifier;
  }
}
