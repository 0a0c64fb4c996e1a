// Stand-in for the JSON plug-in's JsonFileImpl: the PsiFile of a .json file.
package com.intellij.json.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.json.JsonFileType;
import com.intellij.json.JsonLanguage;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonValue;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class JsonFileImpl extends PsiFileBase implements JsonFile {
  public JsonFileImpl(@NotNull FileViewProvider viewProvider) {
    super(viewProvider, JsonLanguage.INSTANCE);
  }

  /**
   * Always the JSON type in this stub; the plug-in returns the view provider's file type instead.
   */
  @Override
  public @NotNull FileType getFileType() {
    return JsonFileType.INSTANCE;
  }

  @Override
  public @Nullable JsonValue getTopLevelValue() {
    return PsiTreeUtil.getChildOfType(this, JsonValue.class);
  }

  @Override
  public @NotNull List<JsonValue> getAllTopLevelValues() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, JsonValue.class);
  }
}
