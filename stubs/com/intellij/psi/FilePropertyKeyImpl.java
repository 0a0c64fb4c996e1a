// Stand-in for the host platform's FilePropertyKeyImpl: makes per-file keys whose values are stored in a file attribute.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.FileAttribute;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Objects;

public final class FilePropertyKeyImpl {
  private FilePropertyKeyImpl() {
  }

  public static @NotNull FilePropertyKey<String> createPersistentStringKey(@NotNull String name, @NotNull FileAttribute attribute) {
    return new FilePropertyKey<>() {
      @Override
      public @Nullable String getPersistentValue(@Nullable VirtualFile virtualFile) {
        if (virtualFile == null) return null;
        try (DataInputStream stream = attribute.readFileAttribute(virtualFile)) {
          if (stream == null) return null;
          return stream.readUTF();
        }
        catch (IOException e) {
          throw new UncheckedIOException(e);
        }
      }

      @Override
      public boolean setPersistentValue(@Nullable VirtualFile virtualFile, @Nullable String value) {
        if (virtualFile == null || Objects.equals(getPersistentValue(virtualFile), value)) return false;
        try (DataOutputStream stream = attribute.writeFileAttribute(virtualFile)) {
          stream.writeUTF(value == null ? "" : value);
        }
        catch (IOException e) {
          throw new UncheckedIOException(e);
        }
        return true;
      }
    };
  }
}
