// Stand-in for the host platform's ChooseByNameItemProvider: hands the elements matching a pattern to a processor.
package com.intellij.ide.util.gotoByName;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;

public interface ChooseByNameItemProvider {
  boolean filterElements(@NotNull ChooseByNameViewModel base,
                         @NotNull String pattern,
                         boolean everywhere,
                         @NotNull ProgressIndicator cancelled,
                         @NotNull Processor<Object> consumer);
}
