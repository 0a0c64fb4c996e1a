package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.evaluable.JSThisType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import org.junit.jupiter.api.Test;

import java.text.StringCharacterIterator;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Job: a type serialized and read back; the serializer's registration of type ids and its error path. A whole number past the
 * long range keeps its value in its text; an ownerless this type read back equals and hashes as the one written, as
 * do two JavaScript this types without a source element.
 */
class JSTypeSerializerTest {
  private static JSType roundTrip(JSType type) {
    StringBuilder builder = new StringBuilder();
    JSTypeSerializer.TYPE_SERIALIZER.write(type, builder);
    return JSTypeSerializer.TYPE_SERIALIZER.read(JSTypeSource.EMPTY_TS, new StringCharacterIterator(builder.toString()));
  }

  @Test
  void typeTreeIsReadBackAsWritten() {
    JSTypeSource source = JSTypeSource.EMPTY_TS;
    JSType named = new JSTypeImpl("Foo", source);
    JSType union = JSCompositeTypeFactory.createUnionType(source, List.of(
      new JSStringLiteralTypeImpl("a", false, source), new JSArrayTypeImpl(named, source), new JSStringType(source)));
    JSType read = roundTrip(union);
    assertEquals(union.getTypeText(), read.getTypeText());
    assertTrue(union.isEquivalentTo(read, null));
  }

  @Test
  void typesOfOnceSharedIdsKeepTheirClass() {
    JSTypeSource source = JSTypeSource.EMPTY_TS;
    JSType named = new JSTypeImpl("Foo", source);
    assertSame(JSTypeImpl.class, roundTrip(named).getClass());
    JSType keys = new JSTypeKeyTypeImpl(named, source);
    assertSame(JSTypeKeyTypeImpl.class, roundTrip(keys).getClass());
  }

  @Test
  void largeNumberTextAndOwnerlessThisHashStayTrue() {
    assertEquals(1e20, Double.parseDouble(new JSNumberLiteralTypeImpl(1e20, false, JSTypeSource.EMPTY_TS).getTypeText()));
    JSType thisType = new TypeScriptGenericThisTypeImpl(JSTypeSource.EMPTY_TS, (JSType)null);
    JSType read = roundTrip(thisType);
    assertEquals(thisType, read);
    assertEquals(thisType.hashCode(), read.hashCode());
    assertEquals(new JSThisType(JSTypeSource.EMPTY).hashCode(), new JSThisType(JSTypeSource.EMPTY).hashCode());
  }

  @Test
  void unknownTypeIdIsRefused() {
    String text = "\u001Dnosuchtype\u001E";
    assertThrows(JSTypeSerializer.JSTypeDeserializationException.class,
                 () -> JSTypeSerializer.TYPE_SERIALIZER.read(JSTypeSource.EMPTY_TS, new StringCharacterIterator(text)));
  }
}
