/*
 * Declares no members and only marks a kind of JSStatement as a distinct type that instanceof
 * checks can match.
 */
package com.intellij.lang.javascript.psi;

public interface JSLetStatement extends JSStatement {
}
