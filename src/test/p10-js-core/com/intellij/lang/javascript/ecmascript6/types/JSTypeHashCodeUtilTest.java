/*
 * Pins down the hash arithmetic of JSTypeHashCodeUtil: its list hash matches List.hashCode, so it
 * starts at 1, counts nulls and depends on order. Null gets a fixed string hash, and members are
 * folded the same way.
 */
package com.intellij.lang.javascript.ecmascript6.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureImpl;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

class JSTypeHashCodeUtilTest {
  @Test
  void hashesAreOrderSensitiveAndNullSafe() {
    assertEquals(1, JSTypeHashCodeUtil.getHashCode(Collections.emptyList()));
    assertEquals(Arrays.asList("a", null, "b").hashCode(), JSTypeHashCodeUtil.getHashCode(Arrays.asList("a", null, "b")));
    assertNotEquals(JSTypeHashCodeUtil.getHashCode(List.of("a", "b")), JSTypeHashCodeUtil.getHashCode(List.of("b", "a")));
    assertEquals("$null$".hashCode(), JSTypeHashCodeUtil.getHashCodeSafe(null));

    JSRecordType.TypeMember first = new PropertySignatureImpl("a", null, false, false);
    JSRecordType.TypeMember second = new PropertySignatureImpl("b", null, true, false);
    // For two members the fold runs ((1 * 31) + h1) * 31 + h2, which simplifies to the expression
    // on the left.
    assertEquals((31 + first.getMemberHashCode()) * 31 + second.getMemberHashCode(),
                 JSTypeHashCodeUtil.getMembersHashCode(List.of(first, second)));
  }
}
