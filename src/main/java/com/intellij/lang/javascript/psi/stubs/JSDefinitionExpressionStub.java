package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import org.jetbrains.annotations.Nullable;

/**
 * Stub of a definition expression (the assigned target of an assignment).
 */
public interface JSDefinitionExpressionStub extends JSStubElement<JSDefinitionExpression> {
  /** What the definition adds to the indexes, as written to the stub; null where it adds nothing. */
  @Nullable JSElementIndexingDataStructure getIndexingDataStructure();

  /** True for a plain assignment ({@code a.b = v}), false for a compound one. */
  boolean isDeclaration();

  boolean isExported();

  boolean isExportedWithDefault();

  /** Whether the assigned value has a stub of its own under this one. */
  boolean keepsInitializerStub();

  boolean isUnderCondition();
}
