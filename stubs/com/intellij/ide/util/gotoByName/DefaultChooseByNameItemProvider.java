// Stand-in for the host platform's DefaultChooseByNameItemProvider: the model's names that contain the pattern (any case), and their elements.
package com.intellij.ide.util.gotoByName;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Locale;

public class DefaultChooseByNameItemProvider implements ChooseByNameItemProvider {
  public DefaultChooseByNameItemProvider(@Nullable PsiElement context) {
  }

  @Override
  public boolean filterElements(@NotNull ChooseByNameViewModel base,
                                @NotNull String pattern,
                                boolean everywhere,
                                @NotNull ProgressIndicator cancelled,
                                @NotNull Processor<Object> consumer) {
    ChooseByNameModel model = base.getModel();
    String lowerPattern = pattern.toLowerCase(Locale.ROOT);
    for (String name : model.getNames(everywhere)) {
      cancelled.checkCanceled();
      // A plain case-insensitive substring test, unlike the platform, whose name matcher also
      // takes camel-hump abbreviations and orders results.
      if (!name.toLowerCase(Locale.ROOT).contains(lowerPattern)) continue;
      for (Object element : model.getElementsByName(name, everywhere, pattern)) {
        if (!consumer.process(element)) return false;
      }
    }
    return true;
  }
}
