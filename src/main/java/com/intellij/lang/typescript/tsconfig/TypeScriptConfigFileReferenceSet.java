package com.intellij.lang.typescript.tsconfig;

import com.intellij.json.psi.JsonArray;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.json.psi.JsonValue;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The path of an "extends" or reference entry of a tsconfig: a relative path resolves against the config's
 * directory, a package path in the node_modules directories from the config's directory up.
 */
public class TypeScriptConfigFileReferenceSet extends FileReferenceSet {
  public TypeScriptConfigFileReferenceSet(@NotNull JsonStringLiteral literal) {
    super(literal.getValue(), literal, 1, null, true, true, null, true);
  }

  @NotNull
  @Override
  public Collection<PsiFileSystemItem> computeDefaultContexts() {
    String path = getPathString();
    if (path.startsWith(".") || isAbsolutePathReference()) return super.computeDefaultContexts();
    PsiFile file = getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getViewProvider().getVirtualFile();
    List<VirtualFile> nodeModules = new ArrayList<>();
    for (VirtualFile dir = virtualFile == null ? null : virtualFile.getParent(); dir != null; dir = dir.getParent()) {
      VirtualFile child = dir.findChild("node_modules");
      if (child != null && child.isDirectory()) nodeModules.add(child);
    }
    return toFileSystemItems(nodeModules);
  }

  @Nullable
  public static FileReference getFileReferenceFromString(@NotNull JsonStringLiteral literal) {
    return new TypeScriptConfigFileReferenceSet(literal).getLastReference();
  }

  /**
   * The last reference of each path: one for a string value, one per string of an array.
   */
  @NotNull
  public static List<FileReference> getFileReferences(@Nullable JsonValue value) {
    List<FileReference> result = new ArrayList<>();
    List<JsonValue> values = value instanceof JsonArray ? ((JsonArray)value).getValueList() : value == null ? List.of() : List.of(value);
    for (JsonValue element : values) {
      if (!(element instanceof JsonStringLiteral)) continue;
      FileReference reference = getFileReferenceFromString((JsonStringLiteral)element);
      if (reference != null) result.add(reference);
    }
    return result;
  }
}
