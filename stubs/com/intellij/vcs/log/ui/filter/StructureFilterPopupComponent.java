// Stand-in for the version control log's StructureFilterPopupComponent: the "Paths" filter of the log's filter bar.
package com.intellij.vcs.log.ui.filter;

import com.intellij.util.ui.FilterComponent;
import com.intellij.vcs.log.impl.MainVcsLogUiProperties;
import com.intellij.vcs.log.ui.VcsLogColorManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.function.Supplier;

/**
 * The "Paths" filter, whose text joins the last name of each saved path; unlike the real
 * component, this stub offers only the action that clears the filter, with no folder chooser or
 * recent paths.
 */
public class StructureFilterPopupComponent extends FilterComponent {
  public static final Supplier<String> ALL_ACTION_TEXT = () -> "All";

  private final VcsLogClassicFilterUi.FileFilterModel myModel;

  /**
   * The properties and colour manager are ignored here.
   */
  public StructureFilterPopupComponent(@NotNull MainVcsLogUiProperties uiProperties, @NotNull VcsLogClassicFilterUi.FileFilterModel model,
                                       @NotNull VcsLogColorManager colorManager) {
    super(() -> "Paths");
    myModel = model;
  }

  /** The path as the filter shows it: relative to the root holding it, after the root's name. */
  public static @NotNull String path2Text(@NotNull com.intellij.openapi.vcs.FilePath filePath, boolean systemDependent,
                                          @NotNull java.util.Set<com.intellij.openapi.vfs.VirtualFile> roots) {
    String path = filePath.getPath();
    for (com.intellij.openapi.vfs.VirtualFile root : roots) {
      String rootPath = root.getPath();
      if (path.equals(rootPath) || path.startsWith(rootPath + "/")) {
        String text = root.getName() + path.substring(rootPath.length());
        return systemDependent ? text.replace('/', java.io.File.separatorChar) : text;
      }
    }
    return systemDependent ? path.replace('/', java.io.File.separatorChar) : path;
  }

  @Override
  public void installChangeListener(@NotNull Runnable onChange) {
    myModel.addSetFilterListener(onChange);
  }

  /** "All" clears the paths. */
  @Override
  protected @Nullable com.intellij.openapi.actionSystem.ActionGroup createActionGroup() {
    com.intellij.openapi.actionSystem.DefaultActionGroup group = new com.intellij.openapi.actionSystem.DefaultActionGroup();
    group.add(new com.intellij.openapi.actionSystem.AnAction(ALL_ACTION_TEXT.get()) {
      @Override
      public void actionPerformed(@NotNull com.intellij.openapi.actionSystem.AnActionEvent e) {
        myModel.setValues(null);
      }
    });
    return group;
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
