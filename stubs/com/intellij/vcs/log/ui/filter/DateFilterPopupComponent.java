// Stand-in for the version control log's DateFilterPopupComponent: the "Date" filter of the log's filter bar (values: after and before, as epoch milliseconds).
package com.intellij.vcs.log.ui.filter;

import com.intellij.util.ui.FilterComponent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.function.Supplier;

public class DateFilterPopupComponent extends FilterComponent {
  public static final Supplier<String> ALL_ACTION_TEXT = () -> "All";

  private final VcsLogClassicFilterUi.DateFilterModel myModel;

  public DateFilterPopupComponent(@NotNull VcsLogClassicFilterUi.DateFilterModel model) {
    super(() -> "Date");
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
    return String.join(" - ", values);
  }
}
