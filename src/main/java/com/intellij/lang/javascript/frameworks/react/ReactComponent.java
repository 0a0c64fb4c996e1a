/*
 * Describes the component a JSX tag resolved to: the resolved elements, the qualified name of its
 * props type, and two flags the caller sets. getProps derives a props record from these, and only
 * for a component marked resolved.
 */
package com.intellij.lang.javascript.frameworks.react;

import com.intellij.lang.javascript.frameworks.jsx.JSXComponent;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.psi.xml.XmlTag;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The React component a JSX tag resolves to. A function component's props are the type of its first parameter; otherwise
 * the props are the type named by the props qualified name ({@code Foo.props}).
 */
public class ReactComponent implements JSXComponent {
  private final @NotNull XmlTag myTag;
  private final @NotNull Collection<JSElement> myElements;
  private final @NotNull String myPropsQualifiedName;
  private final boolean myWeakResolve;
  private final boolean myResolvedComponent;

  public ReactComponent(@NotNull XmlTag tag,
                        @NotNull Collection<JSElement> elements,
                        @NotNull String propsQualifiedName,
                        boolean weakResolve,
                        boolean resolvedComponent) {
    myTag = tag;
    myElements = elements;
    myPropsQualifiedName = propsQualifiedName;
    myWeakResolve = weakResolve;
    myResolvedComponent = resolvedComponent;
  }

  @Override
  public @NotNull Collection<JSElement> getElements() {
    return myElements;
  }

  @Override
  public @Nullable JSRecordType getProps() {
    // An unresolved component has no props, even when it has elements.
    if (!myResolvedComponent) return null;
    // The first function element whose first parameter has a type supplies the props. A function
    // with no parameters or an untyped first parameter is skipped and the loop goes on. For
    // example, with elements [a class, function(p: P)], the result is P as a record.
    for (JSElement element : myElements) {
      if (element instanceof JSFunction) {
        JSParameter[] parameters = ((JSFunction)element).getParameterVariables();
        JSType type = parameters.length > 0 ? parameters[0].getJSType() : null;
        if (type != null) return type.asRecordType();
      }
    }
    // Fallback: builds the named type from the props qualified name, with its source placed at the
    // tag.
    JSType named = JSNamedTypeFactory.createType(myPropsQualifiedName, JSTypeSourceFactory.createTypeSource(myTag, true),
                                                 JSTypeContext.INSTANCE);
    JSRecordType record = named.asRecordType();
    // A named type with no members gives null rather than an empty record.
    return record.hasMembers() ? record : null;
  }

  @Override
  public boolean isWeakResolve() {
    return myWeakResolve;
  }
}
