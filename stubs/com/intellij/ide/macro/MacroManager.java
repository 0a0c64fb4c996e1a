// Stand-in for the host platform's MacroManager: expands $Name$ macros (the file, its folder, name and extension, the project folder) from a data context.
package com.intellij.ide.macro;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.function.Function;

public final class MacroManager {
  public static final DataKey<MacroPathConverter> PATH_CONVERTER_KEY = DataKey.create("MacroPathConverter");
  private static final MacroManager INSTANCE = new MacroManager();

  private final List<Macro> myMacros = List.of(
    fileMacro("FilePath", VirtualFile::getPath),
    fileMacro("FileDir", file -> file.getParent() == null ? null : file.getParent().getPath()),
    fileMacro("FileName", VirtualFile::getName),
    fileMacro("FileNameWithoutExtension", VirtualFile::getNameWithoutExtension),
    fileMacro("FileExt", VirtualFile::getExtension),
    fileMacro("FileDirName", file -> file.getParent() == null ? null : file.getParent().getName()),
    new ProjectFileDirMacro());

  public static @NotNull MacroManager getInstance() {
    return INSTANCE;
  }

  public @NotNull List<Macro> getMacros() {
    return myMacros;
  }

  public static boolean containsMacros(@Nullable String str) {
    return str != null && str.matches("(?s).*\\$[A-Za-z_/][\\w/]*\\$.*");
  }

  /**
   * Replaces each known $Name$ with its value; unknown macros stay as they are, a macro without a value becomes empty.
   * Paths go through the data context's path converter when {@code firstQueueExpand} is set.
   */
  public @Nullable String expandSilentMacros(@Nullable String str, boolean firstQueueExpand, @Nullable DataContext dataContext)
    throws Macro.ExecutionCancelledException {
    if (str == null) return null;
    DataContext context = dataContext == null ? DataContext.EMPTY_CONTEXT : dataContext;
    MacroPathConverter converter = firstQueueExpand ? PATH_CONVERTER_KEY.getData(context) : null;
    String result = str;
    for (Macro macro : myMacros) {
      String token = "$" + macro.getName() + "$";
      if (!result.contains(token)) continue;
      String value = macro.expand(context);
      if (value != null && converter != null) value = converter.convertPath(value);
      result = result.replace(token, value == null ? "" : value);
    }
    return result;
  }

  /**
   * Replaces the macros of the string as {@link #expandSilentMacros} does: no macro of the stand-in asks the user for its value.
   */
  public @Nullable String expandMacrosInString(@Nullable String str, boolean firstQueueExpand, @Nullable DataContext dataContext)
    throws Macro.ExecutionCancelledException {
    return expandSilentMacros(str, firstQueueExpand, dataContext);
  }

  private static Macro fileMacro(String name, Function<VirtualFile, String> value) {
    return new Macro() {
      @Override
      public @NotNull String getName() {
        return name;
      }

      @Override
      public @Nullable String expand(@NotNull DataContext dataContext) {
        VirtualFile file = CommonDataKeys.VIRTUAL_FILE.getData(dataContext);
        return file == null ? null : value.apply(file);
      }
    };
  }
}
