// Stand-in for the host platform's CreateFileFromTemplateDialog: the "new file" dialog; here only its builder, which
// records the title and the kinds of file offered.
package com.intellij.ide.actions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;

public final class CreateFileFromTemplateDialog {
  private CreateFileFromTemplateDialog() {
  }

  public interface Builder {
    @NotNull Builder setTitle(@NotNull String title);

    @NotNull Builder addKind(@NotNull String kind, @Nullable Icon icon, @NotNull String templateName);
  }

  /**
   * The builder the stand-in action fills: the title and, per kind, its template name.
   */
  public static final class RecordingBuilder implements Builder {
    public String title;
    public final List<String> kinds = new ArrayList<>();
    public final List<String> templateNames = new ArrayList<>();

    @Override
    public @NotNull Builder setTitle(@NotNull String title) {
      this.title = title;
      return this;
    }

    @Override
    public @NotNull Builder addKind(@NotNull String kind, @Nullable Icon icon, @NotNull String templateName) {
      kinds.add(kind);
      templateNames.add(templateName);
      return this;
    }
  }
}
