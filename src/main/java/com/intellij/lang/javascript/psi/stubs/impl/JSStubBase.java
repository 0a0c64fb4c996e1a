/*
 * Holds the state every JavaScript stub shares and fixes the start of its stream: the flags int,
 * the marker count, then each marker. Built from PSI, a stub takes its flags from the subclass and
 * asks each handler for markers. Built from a stream, it restores both in the order they were
 * written. Subclasses call super.serialize first and then append their data; their stream
 * constructors call super first, so the reads line up. Flag bits are written with writeFlag while
 * the stub is being constructed, and read through the layout that getFlagsStructure returns.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.index.FrameworkIndexingHandler;
import com.intellij.lang.javascript.index.flags.FlagsStructure;
import com.intellij.lang.javascript.index.flags.StructureElement;
import com.intellij.lang.javascript.psi.stubs.JSFrameworkMarkersIndex;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the JavaScript stubs: it keeps one packed flags word, laid out by the subclass's
 * FlagsStructure, and the framework markers the registered indexing handlers give its element (indexed
 * in JSFrameworkMarkersIndex), and writes them first. Subclasses that store more write it after the flags and
 * read it back in the same order.
 */
public abstract class JSStubBase<T extends PsiElement> extends StubBase<T> implements JSStubElement<T> {
  /**
   * The empty root layout; subclass structures are built on it, so their elements follow the bits
   * of each parent.
   */
  protected static final FlagsStructure FLAGS_STRUCTURE = new FlagsStructure();

  private final int myFlags;
  /**
   * Filled only in the constructors and never exposed; the constructor without PSI leaves it
   * empty.
   */
  private final List<String> myFrameworkMarkers = new ArrayList<>();

  protected JSStubBase(T psi, StubElement parent, @NotNull IStubElementType elementType) {
    // No flags: a subclass with no flags of its own starts from zero.
    this(psi, parent, elementType, 0);
  }

  protected JSStubBase(T psi, StubElement parent, @NotNull IStubElementType elementType, int flags) {
    super(parent, elementType);
    myFlags = flags;
    // Each registered handler adds its markers in turn; repeats are kept and are written and
    // indexed once per occurrence.
    for (FrameworkIndexingHandler handler : FrameworkIndexingHandler.getIndexingHandlers()) {
      myFrameworkMarkers.addAll(handler.getMarkers(psi));
    }
  }

  protected JSStubBase(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType) throws IOException {
    super(parent, elementType);
    myFlags = dataStream.readInt();
    // The count read first bounds the loop; a count of zero or less reads no markers.
    for (int count = dataStream.readInt(); count > 0; count--) {
      myFrameworkMarkers.add(dataStream.readUTF());
    }
  }

  /**
   * Made without PSI, so no handler is asked and the stub has no markers; serialize then writes a
   * count of zero.
   */
  protected JSStubBase(StubElement parent, @NotNull IStubElementType elementType, int flags) {
    super(parent, elementType);
    myFlags = flags;
  }

  protected @NotNull FlagsStructure getFlagsStructure() {
    return FLAGS_STRUCTURE;
  }

  public int getFlags() {
    return myFlags;
  }

  /**
   * Static so that constructors can call it inside their super call. The structure passed must be
   * one that the subclass's layout starts with, so the element keeps the same bits when readFlag
   * decodes them.
   */
  protected static <V> int writeFlag(int flags, @NotNull FlagsStructure structure, @NotNull StructureElement<V> element, V value) {
    return structure.write(flags, element, value);
  }

  /**
   * Decodes with the structure of the runtime class, so an extended layout still reads the bits
   * its parents wrote.
   */
  protected <V> V readFlag(@NotNull StructureElement<V> element) {
    return getFlagsStructure().read(myFlags, element);
  }

  @Override
  public void serialize(@NotNull StubOutputStream dataStream) throws IOException {
    // This order is the one the stream constructor reads: flags, marker count, then markers.
    dataStream.writeInt(myFlags);
    dataStream.writeInt(myFrameworkMarkers.size());
    for (String marker : myFrameworkMarkers) {
      dataStream.writeUTF(marker);
    }
  }

  @Override
  public void index(@NotNull IndexSink sink) {
    // Each marker, repeats included, goes to the framework markers index through its helper.
    for (String marker : myFrameworkMarkers) {
      JSFrameworkMarkersIndex.index(marker, sink);
    }
  }
}
