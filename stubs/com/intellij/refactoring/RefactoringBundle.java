// Stand-in for the host platform's RefactoringBundle: the texts of refactorings (messages/RefactoringBundle.properties).
package com.intellij.refactoring;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

public final class RefactoringBundle {
  private static final DynamicBundle INSTANCE = new DynamicBundle(RefactoringBundle.class, "messages.RefactoringBundle");

  private RefactoringBundle() {
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }
}
