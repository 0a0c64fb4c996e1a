/*
 * Wraps a local path string so that Gson writes and reads it as a bare JSON string, not as an
 * object with a field; the JsonAdapter annotation sends every LocalFilePath through the nested
 * Adapter. Instances come from create or the adapter, and create and the static getPath both map
 * null to null, so optional paths pass through without checks. Equality and hash go by the exact
 * string, so two spellings of one file are different values.
 */
package com.intellij.lang.javascript.service.protocol;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.file.Path;

/**
 * A path on this machine, sent to a language service as a plain string.
 */
@JsonAdapter(LocalFilePath.Adapter.class)
public final class LocalFilePath {
  @NotNull private final String myPath;

  private LocalFilePath(@NotNull String path) {
    myPath = path;
  }

  /**
   * Null in gives null out, so an absent path stays absent instead of becoming a wrapper.
   */
  @Contract("null -> null; !null -> !null")
  public static @Nullable LocalFilePath create(@Nullable String path) {
    return path != null ? new LocalFilePath(path) : null;
  }

  /**
   * The path in this machine's own (system-dependent) form.
   */
  public static @NotNull String asLocalFilePath(@NotNull Path path) {
    // Path.toString keeps the separators of the path's own file system, for example backslashes on
    // Windows.
    return path.toString();
  }

  public @NotNull String getPath() {
    return myPath;
  }

  @Contract("null -> null; !null -> !null")
  public static @Nullable String getPath(@Nullable LocalFilePath path) {
    return path != null ? path.myPath : null;
  }

  @Override
  public boolean equals(Object o) {
    // Compares the strings exactly, with no normalization of case or separators.
    return o instanceof LocalFilePath && myPath.equals(((LocalFilePath)o).myPath);
  }

  @Override
  public int hashCode() {
    return myPath.hashCode();
  }

  @Override
  public String toString() {
    return myPath;
  }

  static final class Adapter extends TypeAdapter<LocalFilePath> {
    @Override
    public void write(JsonWriter out, LocalFilePath value) throws IOException {
      // Gson can hand a null field to the adapter, and it is written as JSON null.
      if (value == null) out.nullValue();
      else out.value(value.myPath);
    }

    @Override
    public LocalFilePath read(JsonReader in) throws IOException {
      // Reads the string token as the whole path, the mirror of write.
      return new LocalFilePath(in.nextString());
    }
  }
}
