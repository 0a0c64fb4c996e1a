package com.intellij.lang.javascript.index;

import com.intellij.lang.ecmascript6.ES6FileType;
import com.intellij.lang.ecmascript6.JSXHarmonyFileType;
import com.intellij.lang.javascript.FlowJSFileType;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.TypeScriptJSXFileType;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The JavaScript index; files marked with {@link #SKIP_STUB_CREATION} (sources held in memory for the debugger) get no stubs.
 */
public final class JavaScriptIndex {
  public static final Key<Boolean> SKIP_STUB_CREATION = Key.create("JavaScriptIndex.skipStubCreation");

  private JavaScriptIndex() {
  }

  /** The file types whose files the JavaScript index reads: JavaScript, its module and JSX forms, Flow and TypeScript. */
  public static @NotNull Set<FileType> getFileTypesToIndexJS() {
    return Set.of(JavaScriptSupportLoader.JAVASCRIPT, ES6FileType.INSTANCE, JSXHarmonyFileType.INSTANCE, FlowJSFileType.INSTANCE,
                  TypeScriptFileType.INSTANCE, TypeScriptJSXFileType.INSTANCE);
  }

  /** Whether the index reads the file: a file, not a folder, of one of those types. */
  public static boolean isAcceptableFile(@NotNull VirtualFile file) {
    return !file.isDirectory() && getFileTypesToIndexJS().contains(file.getFileType());
  }
}
