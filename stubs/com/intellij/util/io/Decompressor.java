// Stand-in for the host platform's Decompressor: unpacks a .zip or a gzipped .tar archive into a folder (commons-compress).
package com.intellij.util.io;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.jetbrains.annotations.NotNull;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * extract reads the source file through the archive stream that the subclass's open builds, and
 * resolves each entry under the output folder; directory entries become folders, tar symbolic
 * links are recreated as links, and a file already at a target is replaced.
 */
public abstract class Decompressor {
  protected final File mySource;

  protected Decompressor(@NotNull File source) {
    mySource = source;
  }

  protected abstract @NotNull ArchiveInputStream<?> open(@NotNull InputStream in) throws IOException;

  /**
   * Writes every entry under the folder; entries that would land outside it are refused. Executable bits of tar entries are kept.
   */
  public void extract(@NotNull File outputDir) throws IOException {
    Path root = outputDir.toPath().toAbsolutePath().normalize();
    try (InputStream file = new BufferedInputStream(Files.newInputStream(mySource.toPath()));
         ArchiveInputStream<?> in = open(file)) {
      ArchiveEntry entry;
      while ((entry = in.getNextEntry()) != null) {
        Path target = root.resolve(entry.getName()).normalize();
        if (!target.startsWith(root)) throw new IOException("Invalid entry name: " + entry.getName());
        if (entry.isDirectory()) {
          Files.createDirectories(target);
          continue;
        }
        Files.createDirectories(target.getParent());
        if (entry instanceof TarArchiveEntry tarEntry && tarEntry.isSymbolicLink()) {
          Files.deleteIfExists(target);
          Files.createSymbolicLink(target, Path.of(tarEntry.getLinkName()));
          continue;
        }
        Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        if (entry instanceof TarArchiveEntry tarEntry && (tarEntry.getMode() & 0100) != 0) {
          target.toFile().setExecutable(true);
        }
      }
    }
  }

  public static final class Zip extends Decompressor {
    public Zip(@NotNull File source) {
      super(source);
    }

    @Override
    protected @NotNull ArchiveInputStream<?> open(@NotNull InputStream in) {
      return new ZipArchiveInputStream(in);
    }
  }

  public static final class Tar extends Decompressor {
    public Tar(@NotNull File source) {
      super(source);
    }

    @Override
    protected @NotNull ArchiveInputStream<?> open(@NotNull InputStream in) throws IOException {
      return new TarArchiveInputStream(new GzipCompressorInputStream(in));
    }
  }
}
