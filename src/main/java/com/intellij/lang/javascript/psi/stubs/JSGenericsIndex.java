/*
 * Builds a file-based index from the JSDoc comments of each JavaScript file. For each comment it
 * gathers every template tag's names and maps them to the qualified name of the element the
 * comment documents. There are two lookups. The per-file lookup runs the same collector on the
 * file's tree, while the scope lookup reads the stored index and keeps the first value it meets.
 * Stored values are written as a count followed by each name.
 */
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTag;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.DefaultFileTypeSpecificInputFilter;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The generic parameters that JSDoc declares for JavaScript classes and constructor functions (`@template T, U`), by the
 * qualified name of the class.
 */
public final class JSGenericsIndex extends FileBasedIndexExtension<String, List<String>> {
  /**
   * Used both to register the index and as the id passed to processValues.
   */
  public static final ID<String, List<String>> KEY = ID.create("js.generics.index");
  private static final String TEMPLATE_TAG = "template";

  /** The generic parameters of the class of that qualified name declared in the file; null where the file declares none. */
  public static @Nullable List<String> findGenericParameters(@NotNull String qName, @Nullable PsiFile file) {
    // Reads the file's tree directly rather than the index. A null file, or a name the file's
    // comments do not document, gives null.
    return file == null ? null : collectGenericParameters(file).get(qName);
  }

  /** The generic parameters of the class of that qualified name declared in a file of the scope; null where none is. */
  public static @Nullable List<String> findGenericParameters(@NotNull String qName, @NotNull GlobalSearchScope scope) {
    List<List<String>> found = new ArrayList<>();
    // The null file argument puts no single-file limit on the search. The processor returns false
    // after the first value, so only one file's list comes back, whichever the index yields first.
    FileBasedIndex.getInstance().processValues(KEY, qName, null, (file, value) -> {
      found.add(value);
      return false;
    }, scope);
    return found.isEmpty() ? null : found.get(0);
  }

  private static @NotNull Map<String, List<String>> collectGenericParameters(@NotNull PsiFile file) {
    Map<String, List<String>> result = new HashMap<>();
    // Covers doc comments at any depth in the file.
    for (JSDocComment comment : PsiTreeUtil.findChildrenOfType(file, JSDocComment.class)) {
      // One list per comment, so several template tags in the same comment add to the same list.
      List<String> parameters = new ArrayList<>();
      for (JSDocTag tag : comment.getTags()) {
        String names = TEMPLATE_TAG.equals(tag.getName()) ? tag.getNamepathText() : null;
        if (names == null) continue;
        // A tag text of "T, U" splits into "T" and " U" and trims to T and U; empty pieces from
        // "T,,U" or a trailing comma are dropped.
        for (String name : names.split(",")) {
          if (!name.isBlank()) parameters.add(name.trim());
        }
      }
      // Comments without template names are skipped before the documented element is looked up.
      if (parameters.isEmpty()) continue;
      String qualifiedName = getQualifiedName(JSStubBasedPsiTreeUtil.findAssociatedElement(comment));
      // If two comments document the same name, the first in tree order wins. Elements with no
      // name give null and are not stored.
      if (qualifiedName != null) result.putIfAbsent(qualifiedName, parameters);
    }
    return result;
  }

  /**
   * Classes and functions are keyed by qualified name and other named elements by short name;
   * anything else gives null.
   */
  private static @Nullable String getQualifiedName(@Nullable PsiElement element) {
    if (element instanceof JSClass) return ((JSClass)element).getQualifiedName();
    if (element instanceof JSFunctionItem) return ((JSFunctionItem)element).getQualifiedName();
    return element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : null;
  }

  @Override
  public @NotNull ID<String, List<String>> getName() {
    return KEY;
  }

  @Override
  public @NotNull DataIndexer<String, List<String>, FileContent> getIndexer() {
    // Uses the same collector as the per-file lookup, so both paths build the same map from the
    // same tree.
    return content -> collectGenericParameters(content.getPsiFile());
  }

  @Override
  public @NotNull KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @Override
  public @NotNull DataExternalizer<List<String>> getValueExternalizer() {
    return new DataExternalizer<>() {
      @Override
      public void save(DataOutput out, List<String> value) throws IOException {
        // save and read must mirror each other: an int count, then each name in modified UTF-8.
        // Changing this layout needs a new getVersion value so stored data is rebuilt.
        out.writeInt(value.size());
        for (String name : value) {
          out.writeUTF(name);
        }
      }

      @Override
      public List<String> read(DataInput in) throws IOException {
        int size = in.readInt();
        List<String> names = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
          names.add(in.readUTF());
        }
        return names;
      }
    };
  }

  @Override
  public int getVersion() {
    return 1;
  }

  @Override
  public @NotNull FileBasedIndex.InputFilter getInputFilter() {
    return new DefaultFileTypeSpecificInputFilter(JavaScriptFileType.INSTANCE);
  }

  @Override
  public boolean dependsOnFileContent() {
    // True because the indexer parses the file's tree.
    return true;
  }
}
