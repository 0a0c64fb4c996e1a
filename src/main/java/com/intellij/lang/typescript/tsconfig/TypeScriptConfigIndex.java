/*
 * Indexes each tsconfig-typed file by reading its parsed JSON and pulling string values out of
 * compilerOptions: rootDirs, baseUrl, and every target of every paths mapping. The indexer returns
 * an empty map when none of these is found, so such configs add no entry at all. The externalizer
 * stores each value as two length-prefixed string lists around a presence flag for baseUrl, and
 * save and read must keep that same field order.
 */
package com.intellij.lang.typescript.tsconfig;

import com.intellij.json.psi.JsonArray;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.json.psi.JsonValue;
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
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Indexes the "rootDirs", "baseUrl" and "paths" targets of a tsconfig file's compilerOptions under
 * one key, so the library updater finds the external paths of all configs without parsing them.
 */
public final class TypeScriptConfigIndex extends FileBasedIndexExtension<String, TypeScriptConfigIndex.TypeScriptExternalPaths> {
  public static final ID<String, TypeScriptExternalPaths> NAME = ID.create("TypeScriptConfigIndex");
  /**
   * Every file stores its value under this one key, so a lookup of KEY yields one value per config
   * that has any of the three options.
   */
  private static final String KEY = "TypeScriptConfigShortInfo";

  /**
   * Index value: the strings exactly as written in the JSON, not resolved against any directory.
   */
  public static final class TypeScriptExternalPaths {
    public final List<String> rootDirs;
    @Nullable public final String baseUrl;
    /** The targets of every "paths" mapping. */
    public final List<String> pathsInMappings;

    public TypeScriptExternalPaths(@NotNull List<String> rootDirs, @Nullable String baseUrl, @NotNull List<String> pathsInMappings) {
      this.rootDirs = rootDirs;
      this.baseUrl = baseUrl;
      this.pathsInMappings = pathsInMappings;
    }
  }

  @NotNull
  @Override
  public ID<String, TypeScriptExternalPaths> getName() {
    return NAME;
  }

  @NotNull
  @Override
  public DataIndexer<String, TypeScriptExternalPaths, FileContent> getIndexer() {
    return content -> {
      // No entry is produced for non-JSON PSI, or for a top-level value that is missing or not an
      // object, such as an array.
      if (!(content.getPsiFile() instanceof JsonFile file) || !(file.getTopLevelValue() instanceof JsonObject root)) {
        return Collections.emptyMap();
      }
      JsonProperty options = root.findProperty(TypeScriptConfig.COMPILER_OPTIONS_PROPERTY);
      // No entry is produced when compilerOptions is absent or not an object, e.g.
      // "compilerOptions": null.
      if (options == null || !(options.getValue() instanceof JsonObject compilerOptions)) return Collections.emptyMap();
      List<String> rootDirs = strings(compilerOptions.findProperty(TypeScriptConfig.ROOT_DIRS));
      JsonProperty baseUrlProperty = compilerOptions.findProperty(TypeScriptConfig.BASE_URL);
      // baseUrl is kept only when it is a JSON string; a number or an array leaves it null, just
      // like an absent property.
      String baseUrl = baseUrlProperty != null && baseUrlProperty.getValue() instanceof JsonStringLiteral literal ? literal.getValue() : null;
      List<String> paths = new ArrayList<>();
      JsonProperty pathsProperty = compilerOptions.findProperty(TypeScriptConfig.PATHS);
      if (pathsProperty != null && pathsProperty.getValue() instanceof JsonObject mappings) {
        for (JsonProperty mapping : mappings.getPropertyList()) {
          paths.addAll(strings(mapping));
        }
      }
      // With no rootDirs, no baseUrl and no paths targets, nothing is stored, rather than an empty
      // value.
      if (rootDirs.isEmpty() && baseUrl == null && paths.isEmpty()) return Collections.emptyMap();
      return Map.of(KEY, new TypeScriptExternalPaths(rootDirs, baseUrl, paths));
    };
  }

  @NotNull
  private static List<String> strings(@Nullable JsonProperty property) {
    List<String> result = new ArrayList<>();
    if (property != null && property.getValue() instanceof JsonArray array) {
      for (JsonValue value : array.getValueList()) {
        if (value instanceof JsonStringLiteral literal) result.add(literal.getValue());
      }
    }
    return result;
  }

  @NotNull
  @Override
  public KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @NotNull
  @Override
  public DataExternalizer<TypeScriptExternalPaths> getValueExternalizer() {
    return new DataExternalizer<>() {
      @Override
      public void save(DataOutput out, TypeScriptExternalPaths value) throws IOException {
        // Layout: the rootDirs list, a boolean for whether baseUrl is present followed by its UTF
        // string, then the mappings list. read() consumes the fields in the same order.
        writeList(out, value.rootDirs);
        out.writeBoolean(value.baseUrl != null);
        if (value.baseUrl != null) out.writeUTF(value.baseUrl);
        writeList(out, value.pathsInMappings);
      }

      @Override
      public TypeScriptExternalPaths read(DataInput in) throws IOException {
        List<String> rootDirs = readList(in);
        String baseUrl = in.readBoolean() ? in.readUTF() : null;
        return new TypeScriptExternalPaths(rootDirs, baseUrl, readList(in));
      }
    };
  }

  private static void writeList(@NotNull DataOutput out, @NotNull List<String> list) throws IOException {
    // A list is an int count followed by that many writeUTF strings; readList mirrors this
    // exactly.
    out.writeInt(list.size());
    for (String s : list) out.writeUTF(s);
  }

  @NotNull
  private static List<String> readList(@NotNull DataInput in) throws IOException {
    int size = in.readInt();
    List<String> result = new ArrayList<>(size);
    for (int i = 0; i < size; i++) result.add(in.readUTF());
    return result;
  }

  @Override
  public int getVersion() {
    // The stored layout depends on both the indexer and the externalizer, so changing either needs
    // a higher version for old data to be rebuilt.
    return 1;
  }

  @NotNull
  @Override
  public FileBasedIndex.InputFilter getInputFilter() {
    // Only files of the tsconfig file type reach the indexer.
    return new DefaultFileTypeSpecificInputFilter(TypeScriptConfigFileType.INSTANCE);
  }

  @Override
  public boolean dependsOnFileContent() {
    return true;
  }
}
