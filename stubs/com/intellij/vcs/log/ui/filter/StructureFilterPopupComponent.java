// Stand-in for the version control log's StructureFilterPopupComponent: the "Paths" filter of the log's filter bar.
package com.intellij.vcs.log.ui.filter;

import com.intellij.util.ui.FilterComponent;
import com.intellij.vcs.log.impl.MainVcsLogUiProperties;
import com.intellij.vcs.log.ui.VcsLogColorManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.function.Supplier;

public class StructureFilterPopupComponent extends FilterComponent {
  public static final Supplier<String> ALL_ACTION_TEXT = () -> "All";

  private final VcsLogClassicFilterUi.FileFilterModel myModel;

  public StructureFilterPopupComponent(@NotNull MainVcsLogUiProperties uiProperties, @NotNull VcsLogClassicFilterUi.FileFilterModel model,
                                       @NotNull VcsLogColorManager colorManager) {
    super(() -> "Paths");
    myModel = model;
  }

  @Override
  protected @NotNull String getEmptyFilterValue() {
    return ALL_ACTION_TEXT.get();
  }

  @Override
  protected @Nullable String getCurrentText() {
    List<String> values = myModel.getValues();
    if (values == null || values.isEmpty()) return null;
    return String.join(", ", values.stream().map(v -> VcsLogClassicFilterUi.FileFilterModel.extractPath(v).getName()).toList());
  }
}
