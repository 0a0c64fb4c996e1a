/*
 * Holds one package.json's script names, which serve as its task names. The caller's list is
 * copied at construction, so later changes to it are not seen here, and the held list is
 * read-only.
 */
package com.intellij.lang.javascript.buildTools.npm;

import com.intellij.lang.javascript.buildTools.base.JsbtFileStructure;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The scripts of one package.json, in the order they are written.
 */
public final class NpmScriptsStructure extends JsbtFileStructure {
  private final List<String> myScriptNames;

  public NpmScriptsStructure(@NotNull VirtualFile packageJson, @NotNull List<String> scriptNames) {
    super(packageJson);
    myScriptNames = List.copyOf(scriptNames);
  }

  @Override
  public @NotNull List<String> getTaskNames() {
    return myScriptNames;
  }
}
