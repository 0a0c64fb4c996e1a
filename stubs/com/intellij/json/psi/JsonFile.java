// Stand-in for the JSON plug-in's JsonFile: a parsed .json file and its top-level values.
package com.intellij.json.psi;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface JsonFile extends PsiFile {
  /** The first top-level value, or null for an empty file. */
  @Nullable JsonValue getTopLevelValue();

  @NotNull List<JsonValue> getAllTopLevelValues();
}
