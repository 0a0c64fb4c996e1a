// Stand-in for the host platform's LookupElementBuilder: an immutable completion item built from a string.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertHandler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LookupElementBuilder extends LookupElement {
  private final String myLookupString;
  private final InsertHandler<LookupElement> myInsertHandler;

  private LookupElementBuilder(@NotNull String lookupString, @Nullable InsertHandler<LookupElement> insertHandler) {
    myLookupString = lookupString;
    myInsertHandler = insertHandler;
  }

  public static @NotNull LookupElementBuilder create(@NotNull String lookupString) {
    return new LookupElementBuilder(lookupString, null);
  }

  @Override
  public @NotNull String getLookupString() {
    return myLookupString;
  }

  public @NotNull LookupElementBuilder withInsertHandler(@Nullable InsertHandler<LookupElement> insertHandler) {
    return new LookupElementBuilder(myLookupString, insertHandler);
  }

  public @Nullable InsertHandler<LookupElement> getInsertHandler() {
    return myInsertHandler;
  }
}
