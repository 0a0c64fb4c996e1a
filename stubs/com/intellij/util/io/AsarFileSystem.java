// Stand-in for the host platform's AsarFileSystem: reads the file tree and the files of an Electron asar archive.
package com.intellij.util.io;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.channels.SeekableByteChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parses the archive's header once into a tree of DirItem and FileItem nodes and keeps no channel
 * open. Lookups split the path on either slash, skip empty and dot parts, and give null once a
 * part is missing or passes through a file. Entries with neither a files nor an offset field are
 * left out, and each loadText call opens the archive again.
 */
public final class AsarFileSystem {
  private final Path myArchive;
  private final DirItem myRoot;

  /** Reads the archive's header: a pickled length, then the JSON tree whose file offsets count from the end of the header. */
  public AsarFileSystem(@NotNull Path archive) throws IOException {
    myArchive = archive;
    try (FileChannel channel = FileChannel.open(archive, StandardOpenOption.READ)) {
      ByteBuffer sizes = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
      channel.read(sizes, 0);
      int headerSize = sizes.getInt(4);
      int jsonLength = sizes.getInt(12);
      ByteBuffer json = ByteBuffer.allocate(jsonLength);
      channel.read(json, 16);
      int dataOffset = 8 + headerSize;
      JsonObject tree = JsonParser.parseString(new String(json.array(), StandardCharsets.UTF_8)).getAsJsonObject();
      myRoot = readDir("", tree, dataOffset);
    }
  }

  private static DirItem readDir(String name, JsonObject node, int dataOffset) {
    DirItem dir = new DirItem(name);
    JsonObject files = node.getAsJsonObject("files");
    if (files == null) return dir;
    for (Map.Entry<String, JsonElement> entry : files.entrySet()) {
      JsonObject child = entry.getValue().getAsJsonObject();
      if (child.has("files")) {
        dir.myChildren.put(entry.getKey(), readDir(entry.getKey(), child, dataOffset));
      }
      else if (child.has("offset")) {
        dir.myChildren.put(entry.getKey(), new FileItem(entry.getKey(), child.get("size").getAsInt(), dataOffset + Integer.parseInt(child.get("offset").getAsString())));
      }
    }
    return dir;
  }

  public @Nullable DirItem getDir(@NotNull String path) {
    Object item = find(path);
    return item instanceof DirItem dir ? dir : null;
  }

  public @Nullable FileItem getFile(@NotNull String path) {
    Object item = find(path);
    return item instanceof FileItem file ? file : null;
  }

  private @Nullable Object find(String path) {
    Object current = myRoot;
    for (String part : path.split("[/\\\\]")) {
      if (part.isEmpty() || part.equals(".")) continue;
      if (!(current instanceof DirItem dir)) return null;
      current = dir.findChild(part);
    }
    return current;
  }

  public @NotNull SeekableByteChannel openFileChannel() throws IOException {
    return FileChannel.open(myArchive, StandardOpenOption.READ);
  }

  public @NotNull String loadText(@NotNull FileItem item) throws IOException {
    try (FileChannel channel = FileChannel.open(myArchive, StandardOpenOption.READ)) {
      ByteBuffer buffer = ByteBuffer.allocate(item.getSize());
      channel.read(buffer, item.getOffset());
      return new String(buffer.array(), StandardCharsets.UTF_8);
    }
  }

  public static final class DirItem {
    private final String myName;
    private final Map<String, Object> myChildren = new LinkedHashMap<>();

    DirItem(@NotNull String name) {
      myName = name;
    }

    public @NotNull String getName() {
      return myName;
    }

    /** A FileItem or DirItem, null when there is no such child. */
    public @Nullable Object findChild(@NotNull String name) {
      return myChildren.get(name);
    }
  }
}
