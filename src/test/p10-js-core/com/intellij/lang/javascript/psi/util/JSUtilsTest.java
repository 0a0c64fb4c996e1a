package com.intellij.lang.javascript.psi.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The rule by which completion tells identifier names (and private names) from other lookup strings.
 */
class JSUtilsTest {
  @Test
  void identifierAndPrivateNamesAreToldFromOtherText() {
    assertTrue(JSUtils.isIdentifierNameOrPrivateIdentifier("$a_1"));
    assertTrue(JSUtils.isIdentifierNameOrPrivateIdentifier("#field"));
    assertTrue(JSUtils.isIdentifierNameOrPrivateIdentifier("default"));
    assertFalse(JSUtils.isIdentifierNameOrPrivateIdentifier("1a"));
    assertFalse(JSUtils.isIdentifierNameOrPrivateIdentifier("a-b"));
    assertFalse(JSUtils.isIdentifierNameOrPrivateIdentifier("#"));
    assertFalse(JSUtils.isIdentifierNameOrPrivateIdentifier(""));
  }
}
