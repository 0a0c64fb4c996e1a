/*
 * Stub for a JavaScript definition expression that packs four boolean properties into the
 * inherited flags int and may also carry an indexing-data structure. When built from PSI, one
 * static pass computes both the flags and the structure. The structure comes back through a Ref
 * because the super call has to run first. When read from a stream, the structure is read only if
 * its flag is set, and serialize writes it under the same flag, so the read and write order must
 * stay matched. index runs the base indexing and then adds entries derived from the indexing data.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.index.flags.BooleanStructureElement;
import com.intellij.lang.javascript.index.flags.FlagsStructure;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.impl.JSDefinitionExpressionImpl;
import com.intellij.lang.javascript.psi.stubs.JSDefinitionExpressionStub;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingDataStructure;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSDefinitionExpressionStubImpl extends JSQualifiedObjectStubBase<JSDefinitionExpression> implements JSDefinitionExpressionStub {

  private static final BooleanStructureElement IS_DECLARATION = new BooleanStructureElement();
  private static final BooleanStructureElement HAS_INDEXING_DATA_FLAG = new BooleanStructureElement();
  private static final BooleanStructureElement KEEPS_INITIALIZER_STUB_FLAG = new BooleanStructureElement();
  private static final BooleanStructureElement IS_UNDER_CONDITION = new BooleanStructureElement();

  /**
   * Extends the parent structure with this stub's four flags; getFlagsStructure returns it, so
   * readFlag resolves these elements against it.
   */
  private static final FlagsStructure FLAGS_STRUCTURE = new FlagsStructure(JSQualifiedObjectStubBase.FLAGS_STRUCTURE,
                                                                           IS_DECLARATION, HAS_INDEXING_DATA_FLAG,
                                                                           KEEPS_INITIALIZER_STUB_FLAG,
                                                                           IS_UNDER_CONDITION);

  /**
   * Null when the PSI had no indexing data or only empty data, and non-null exactly when
   * HAS_INDEXING_DATA_FLAG is set.
   */
  @Nullable
  private final JSElementIndexingDataStructure myIndexingDataStructure;

  public JSDefinitionExpressionStubImpl(JSDefinitionExpression clazz, StubElement parent) {
    // Passes a fresh empty Ref, which initFromPsi fills before the other constructor reads it.
    this(clazz, parent, Ref.create());
  }

  public JSDefinitionExpressionStubImpl(JSDefinitionExpression clazz,
                                        StubElement parent,
                                        Ref<JSElementIndexingDataStructure> indexingDataStructureRef) {
    // initFromPsi runs as an argument to super, before any instance field can be assigned, so it
    // hands the structure back through the Ref instead of setting the field.
    super(clazz, parent, JSStubElementTypes.DEFINITION_EXPRESSION, initFromPsi(clazz, indexingDataStructureRef));

    myIndexingDataStructure = indexingDataStructureRef.get();
  }

  /**
   * Example: a declaration under a condition, with non-empty indexing data and no kept
   * initializer, sets IS_DECLARATION, HAS_INDEXING_DATA_FLAG and IS_UNDER_CONDITION but leaves
   * KEEPS_INITIALIZER_STUB_FLAG clear.
   */
  private static int initFromPsi(JSDefinitionExpression clazz, Ref<JSElementIndexingDataStructure> indexingDataStructureRef) {
    int flags = 0;
    JSElementIndexingData indexingData = clazz.getIndexingData();

    // Empty data counts the same as no data, so an empty structure is never stored or serialized.
    indexingDataStructureRef.set(indexingData == null || indexingData.isEmpty() ? null : indexingData.toStructure());

    flags = writeFlag(flags, FLAGS_STRUCTURE, IS_DECLARATION, clazz.isDeclaration());
    // Has to run after the Ref is set, because it records whether a structure is present.
    flags = writeFlag(flags, FLAGS_STRUCTURE, HAS_INDEXING_DATA_FLAG, !indexingDataStructureRef.isNull());
    flags = writeFlag(flags, FLAGS_STRUCTURE, KEEPS_INITIALIZER_STUB_FLAG, JSStubIndexingUtils.keepsInitializerStub(clazz));
    flags = writeFlag(flags, FLAGS_STRUCTURE, IS_UNDER_CONDITION, clazz.isUnderCondition());
    return flags;
  }

  public JSDefinitionExpressionStubImpl(@NotNull final StubInputStream dataStream, final StubElement parentStub) throws IOException {
    super(dataStream, parentStub, JSStubElementTypes.DEFINITION_EXPRESSION);
    // The super constructor has already read the flags and the base data, so the structure is read
    // next, and only when the writer wrote one.
    myIndexingDataStructure = readFlag(HAS_INDEXING_DATA_FLAG)
                              ? JSElementIndexingDataStructureImpl.deserialize(dataStream) : null;
  }

  @Override
  public void serialize(final StubOutputStream dataStream) throws IOException {
    super.serialize(dataStream);
    // Mirrors the stream constructor: base data first, then the structure only when it is flagged.
    if (readFlag(HAS_INDEXING_DATA_FLAG)) {
      JSElementIndexingDataStructureImpl.serialize(myIndexingDataStructure, dataStream);
    }
  }

  @Override
  public void index(@NotNull IndexSink sink) {
    super.index(sink);
    // Base indexing comes first, then the entries derived from this stub's indexing data.
    JSElementIndexingDataStructureImpl.index(this, sink);
  }

  @Override
  public JSDefinitionExpression createPsi() {
    return new JSDefinitionExpressionImpl(this);
  }

  @Override
  @Nullable
  public JSElementIndexingDataStructure getIndexingDataStructure() {
    return myIndexingDataStructure;
  }

  @Override
  public boolean isDeclaration() {
    return readFlag(IS_DECLARATION);
  }

  /**
   * A definition expression stub reports false for both export queries, whatever its flags.
   */
  @Override
  public boolean isExported() {
    return false;
  }

  @Override
  public boolean isExportedWithDefault() {
    return false;
  }

  @Override
  public boolean keepsInitializerStub() {
    return readFlag(KEEPS_INITIALIZER_STUB_FLAG);
  }

  @Override
  public boolean isUnderCondition() {
    return readFlag(IS_UNDER_CONDITION);
  }

  @Override
  @NotNull
  protected FlagsStructure getFlagsStructure() {
    return FLAGS_STRUCTURE;
  }
}
