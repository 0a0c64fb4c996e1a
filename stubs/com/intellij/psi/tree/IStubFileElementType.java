// Stand-in for the host platform's IStubFileElementType: the file element type of a language whose files have stub trees.
package com.intellij.psi.tree;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IStubFileElementType<T> extends IFileElementType {
  public IStubFileElementType(@NotNull String debugName, @Nullable Language language) {
    super(debugName, language);
  }

  public @NotNull String getExternalId() {
    return getLanguage().getID() + ".FILE";
  }

  public int getStubVersion() {
    return 0;
  }
}
