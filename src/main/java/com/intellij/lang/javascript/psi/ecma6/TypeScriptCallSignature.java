package com.intellij.lang.javascript.psi.ecma6;

/**
 * PSI of a call signature node.
 */
public interface TypeScriptCallSignature extends TypeScriptTypeMember {
  /** Whether it is a construct signature ({@code new (x: T): R}). */
  boolean hasNew();
}
