package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptModuleImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptExternalModuleIndex;
import com.intellij.lang.javascript.psi.stubs.TypeScriptExternalModuleNameIndexKt;
import com.intellij.lang.javascript.psi.stubs.TypeScriptModuleStub;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stub of a namespace or module declaration: namespace N.M { ... }, declare module "m" { ... }; it stores the external
 * module name as written (with its quotes, null for a namespace) after the base stub data and indexes it under the external
 * module name index, unescaped and wrapped in double quotes, the key TypeScriptUtil.findExternalModule looks up. An external
 * module also stores whether it augments another, and goes into the external module index by its kind: "aug" for an
 * augmentation, "pat" for a wildcard pattern, else "reg".
 */
public final class TypeScriptModuleStubImpl extends JSStubBase<TypeScriptModule> implements TypeScriptModuleStub {
  private final @Nullable String myExternalModuleText;
  private final boolean myAugmentation;

  public TypeScriptModuleStubImpl(TypeScriptModule psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType);
    myExternalModuleText = psi.getExternalModuleText();
    myAugmentation = myExternalModuleText != null && psi.isAugmentation();
  }

  public TypeScriptModuleStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
    myExternalModuleText = dataStream.readBoolean() ? dataStream.readUTF() : null;
    myAugmentation = myExternalModuleText != null && dataStream.readBoolean();
  }

  @Override
  public void serialize(@NotNull StubOutputStream dataStream) throws IOException {
    super.serialize(dataStream);
    dataStream.writeBoolean(myExternalModuleText != null);
    if (myExternalModuleText != null) {
      dataStream.writeUTF(myExternalModuleText);
      dataStream.writeBoolean(myAugmentation);
    }
  }

  @Override
  public void index(@NotNull IndexSink sink) {
    super.index(sink);
    if (myExternalModuleText == null) return;
    String name = JSStringUtil.unquoteAndUnescapeString(myExternalModuleText);
    sink.occurrence(TypeScriptExternalModuleNameIndexKt.getIndexKey(), StringUtil.wrapWithDoubleQuote(name));
    sink.occurrence(TypeScriptExternalModuleIndex.KEY, myAugmentation ? "aug" : name.contains("*") ? "pat" : "reg");
  }

  /** The external module name as written, with its quotes; null for a namespace. */
  public @Nullable String getExternalModuleText() {
    return myExternalModuleText;
  }

  @Override
  public TypeScriptModule createPsi() {
    return new TypeScriptModuleImpl(this, getStubType());
  }
}
