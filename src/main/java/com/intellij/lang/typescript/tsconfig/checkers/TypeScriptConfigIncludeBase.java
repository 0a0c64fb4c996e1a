package com.intellij.lang.typescript.tsconfig.checkers;

import com.intellij.lang.javascript.config.JSConfigIncludeBase;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

/**
 * Include rules of one tsconfig: the files listed in its "files" property always belong to it.
 */
public abstract class TypeScriptConfigIncludeBase extends JSConfigIncludeBase {
  @NotNull
  protected final TypeScriptConfig myConfig;

  protected TypeScriptConfigIncludeBase(@NotNull TypeScriptConfig config) {
    super(config);
    myConfig = config;
  }

  public boolean isFromFilesList(@NotNull VirtualFile file) {
    return myConfig.hasFilesList() && myConfig.getFileList().contains(file);
  }

  @Override
  public boolean accept(@NotNull VirtualFile file) {
    return isFromFilesList(file);
  }
}
