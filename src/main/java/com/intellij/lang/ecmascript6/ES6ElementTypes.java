/*
 * Declares the composite element types for several ES6 constructs, such as meta properties, bind,
 * do and tagged-template expressions, and with clauses. Each anonymous JSCompositeElementType
 * overrides createCompositeNode to return its matching Impl class, so the tree gets a node of that
 * class for the construct. Extending ES6StubElementTypes lets callers reach these types and the
 * stub types through one interface.
 */
package com.intellij.lang.ecmascript6;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.impl.ES6DoExpressionImpl;
import com.intellij.lang.ecmascript6.psi.impl.ES6MetaPropertyImpl;
import com.intellij.lang.ecmascript6.psi.impl.JSBindExpressionImpl;
import com.intellij.lang.javascript.JSCompositeElementType;
import com.intellij.lang.javascript.JSElementType;
import com.intellij.lang.javascript.psi.ecma6.impl.ES6TaggedTemplateExpressionImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.JSWithClauseImpl;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public interface ES6ElementTypes extends ES6StubElementTypes {
  IElementType META_PROPERTY = new JSCompositeElementType("META_PROPERTY") {
    @NotNull
    @Override
    public ASTNode createCompositeNode() {
      return new ES6MetaPropertyImpl(this);
    }
  };

  IElementType BIND_EXPRESSION = new JSCompositeElementType("BIND_EXPRESSION") {
    @NotNull
    @Override
    public ASTNode createCompositeNode() {
      return new JSBindExpressionImpl(this);
    }
  };

  IElementType DO_EXPRESSION = new JSCompositeElementType("DO_EXPRESSION") {
    @NotNull
    @Override
    public ASTNode createCompositeNode() {
      return new ES6DoExpressionImpl(this);
    }
  };

  IElementType TAGGED_TEMPLATE_EXPRESSION = new JSCompositeElementType("TAGGED_TEMPLATE_EXPRESSION") {
    @NotNull
    @Override
    public ASTNode createCompositeNode() {
      return new ES6TaggedTemplateExpressionImpl(this);
    }
  };
  
  IElementType WITH_CLAUSE = new JSCompositeElementType("WITH_CLAUSE") {
    @NotNull
    @Override
    public ASTNode createCompositeNode() {
      return new JSWithClauseImpl(this);
    }
  };
  /**
   * Unlike the types above, this one has no createCompositeNode override, so its nodes are
   * whatever JSElementType produces by default.
   */
  IElementType WITH_ENTRY = new JSElementType("WITH_ENTRY");
}
