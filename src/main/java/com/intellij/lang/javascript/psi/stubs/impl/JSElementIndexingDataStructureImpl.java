/*
 * Carries the indexing data of an element: implicit elements with an optional kind, typedef pairs
 * and user strings. serialize writes three sections, each a count followed by its entries, and
 * deserialize reads them back in the same order. index puts each implicit element's name into the
 * symbol index.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.stubs.JSElementIndexingDataStructure;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.JSSymbolIndex2;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The indexing data of an element as a stub keeps it: written after the stub's own data, read back in the same order, and
 * indexed with the stub (each implicit element by its name in the symbol index).
 */
public final class JSElementIndexingDataStructureImpl implements JSElementIndexingDataStructure {
  /**
   * Each name is paired with a kind, which may be null. The lists are stored as given, not copied,
   * so callers share them.
   */
  private final List<Pair<String, JSImplicitElement.Type>> myImplicitElements;
  private final List<Pair<String, String>> myTypedefs;
  private final Map<String, String> myUserStrings;

  public JSElementIndexingDataStructureImpl(@NotNull List<Pair<String, JSImplicitElement.Type>> implicitElements,
                                            @NotNull List<Pair<String, String>> typedefs,
                                            @NotNull Map<String, String> userStrings) {
    myImplicitElements = implicitElements;
    myTypedefs = typedefs;
    // Keeps the caller's collections by reference, and the getters below return those same
    // objects.
    myUserStrings = userStrings;
  }

  @Override
  public @NotNull List<Pair<String, JSImplicitElement.Type>> getImplicitElements() {
    return myImplicitElements;
  }

  @Override
  public @NotNull List<Pair<String, String>> getTypedefs() {
    return myTypedefs;
  }

  @Override
  public @NotNull Map<String, String> getUserStrings() {
    return myUserStrings;
  }

  public static void serialize(@NotNull JSElementIndexingDataStructure structure, @NotNull StubOutputStream dataStream) throws IOException {
    // For example, one element ("foo", no kind), no typedefs and user strings {k: v} write 1,
    // "foo", -1, 0, 1, "k", "v".
    dataStream.writeInt(structure.getImplicitElements().size());
    for (Pair<String, JSImplicitElement.Type> element : structure.getImplicitElements()) {
      dataStream.writeUTF(element.first);
      // the kind's ordinal, -1 for none
      dataStream.writeInt(element.second != null ? element.second.ordinal() : -1);
    }
    // Each typedef is written as two strings, first then second, and deserialize reads them in
    // that order.
    dataStream.writeInt(structure.getTypedefs().size());
    for (Pair<String, String> typedef : structure.getTypedefs()) {
      dataStream.writeUTF(typedef.first);
      dataStream.writeUTF(typedef.second);
    }
    // Entries are written in the map's iteration order, and deserialize keeps that order by
    // reading into a LinkedHashMap.
    dataStream.writeInt(structure.getUserStrings().size());
    for (Map.Entry<String, String> entry : structure.getUserStrings().entrySet()) {
      dataStream.writeUTF(entry.getKey());
      dataStream.writeUTF(entry.getValue());
    }
  }

  public static @NotNull JSElementIndexingDataStructure deserialize(@NotNull StubInputStream dataStream) throws IOException {
    List<Pair<String, JSImplicitElement.Type>> implicitElements = new ArrayList<>();
    // A count of 0 or below reads no entries, so an empty section takes only its count.
    for (int i = dataStream.readInt(); i > 0; i--) {
      String name = dataStream.readUTF();
      int kind = dataStream.readInt();
      // The kind is looked up by ordinal, so reordering the Type constants changes what stored
      // stubs read back as, and -1 becomes null.
      implicitElements.add(Pair.create(name, kind >= 0 ? JSImplicitElement.Type.values()[kind] : null));
    }
    List<Pair<String, String>> typedefs = new ArrayList<>();
    for (int i = dataStream.readInt(); i > 0; i--) {
      // Java evaluates arguments left to right, so the first string read becomes first, matching
      // the write order.
      typedefs.add(Pair.create(dataStream.readUTF(), dataStream.readUTF()));
    }
    Map<String, String> userStrings = new LinkedHashMap<>();
    for (int i = dataStream.readInt(); i > 0; i--) {
      // A repeated key would replace the earlier value. That cannot come from a map written by
      // serialize, whose keys are distinct.
      userStrings.put(dataStream.readUTF(), dataStream.readUTF());
    }
    return new JSElementIndexingDataStructureImpl(implicitElements, typedefs, userStrings);
  }

  /** Each implicit element the stub's structure holds is found by its name in the symbol index. */
  public static void index(@NotNull JSDefinitionExpressionStubImpl stub, @NotNull IndexSink sink) {
    JSElementIndexingDataStructure structure = stub.getIndexingDataStructure();
    // A stub without indexing data adds nothing to the index.
    if (structure == null) return;
    for (Pair<String, JSImplicitElement.Type> element : structure.getImplicitElements()) {
      // Each implicit element adds one occurrence by its name, so two elements with the same name
      // report it twice.
      sink.occurrence(JSSymbolIndex2.KEY, element.first);
    }
  }
}
