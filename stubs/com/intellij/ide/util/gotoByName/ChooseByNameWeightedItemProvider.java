// Stand-in for the host platform's ChooseByNameWeightedItemProvider: an item provider that hands each match with its weight.
package com.intellij.ide.util.gotoByName;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;

public interface ChooseByNameWeightedItemProvider extends ChooseByNameItemProvider {
  boolean filterElementsWithWeights(@NotNull ChooseByNameViewModel base,
                                    @NotNull String pattern,
                                    boolean everywhere,
                                    @NotNull ProgressIndicator indicator,
                                    @NotNull Processor<? super FoundItemDescriptor<?>> consumer);
}
