/*
 * Represents a call whose result is worked out lazily: the callee type and argument types are
 * stored, and the call is resolved only when the type is substituted. Substitution replaces the
 * callee and then collects return types from it, either a function type's own return type or those
 * of its non-construct call signatures. The argument types take no part in that resolution; they
 * serve the type text, visitors, copies, equivalence, hashing and serialization. Serialization
 * writes the callee, then the argument count, then each argument in order.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSCodeBasedType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSEvaluableType;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.List;

/**
 * The type of a call {@code f(a, b)} where f has the given type: what f's call signatures return (a function type's own
 * return type); any where f can't be called. The argument types are kept with the call.
 */
public final class JSApplyCallType extends JSTypeBaseImpl implements JSCodeBasedType, JSEvaluableType {
  private final @NotNull JSType myCalleeType;
  private final @NotNull List<JSType> myArgumentTypes;

  public JSApplyCallType(@NotNull JSType calleeType, @NotNull List<JSType> argumentTypes, @NotNull JSTypeSource source) {
    super(source);
    myCalleeType = calleeType;
    // List.copyOf stores an unmodifiable copy, so later changes to the caller's list have no
    // effect here; it also rejects null elements.
    myArgumentTypes = List.copyOf(argumentTypes);
  }

  /**
   * Read back by the type serializer: the callee type, the number of arguments, then their types.
   */
  public JSApplyCallType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myCalleeType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
    // The count that serialize writes before the arguments tells the reader how many types follow.
    int count = JSTypeSerializer.readInt(inputStream);
    List<JSType> arguments = new ArrayList<>(count);
    for (int i = 0; i < count; i++) {
      arguments.add(JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream));
    }
    myArgumentTypes = List.copyOf(arguments);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.TYPE_SERIALIZER.write(myCalleeType, outputStream);
    JSTypeSerializer.writeInt(myArgumentTypes.size(), outputStream);
    for (JSType argument : myArgumentTypes) {
      JSTypeSerializer.TYPE_SERIALIZER.write(argument, outputStream);
    }
  }

  public @NotNull JSType getCalleeType() {
    return myCalleeType;
  }

  public @NotNull List<JSType> getArgumentTypes() {
    return myArgumentTypes;
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    // If the callee cannot be substituted, the whole call type fails to substitute.
    JSType callee = myCalleeType.substitute(context);
    if (callee == null) return null;
    List<JSType> returned = new ArrayList<>();
    // A function type answers with its own return type alone; its record form's call signatures
    // are not consulted.
    if (callee instanceof JSFunctionType) {
      JSType returnType = ((JSFunctionType)callee).getReturnType();
      if (returnType != null) returned.add(returnType);
    }
    else {
      for (JSRecordType.CallSignature signature : callee.asRecordType().getCallSignatures()) {
        // Construct signatures are skipped because this models a plain call, not a {@code new}
        // expression.
        if (signature.hasNew()) continue;
        JSType returnType = signature.getFunctionType().getReturnType();
        if (returnType != null) returned.add(returnType);
      }
    }
    // For example, call signatures returning string and number give string | number. With no
    // return types at all, including a function type that declares none, the result is any.
    return returned.isEmpty() ? JSAnyType.get(getSource()) : JSCompositeTypeFactory.createUnionType(getSource(), returned);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // Renders as the callee followed by its arguments, such as {@code F(string, number)}.
    myCalleeType.buildTypeText(format, builder);
    builder.append("(");
    for (int i = 0; i < myArgumentTypes.size(); i++) {
      if (i > 0) builder.append(", ");
      myArgumentTypes.get(i).buildTypeText(format, builder);
    }
    builder.append(")");
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    myCalleeType.accept(visitor);
    for (JSType argument : myArgumentTypes) {
      argument.accept(visitor);
    }
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    JSType callee = myCalleeType.transformTypeHierarchy(childTransform);
    // Tracks whether the callee, the source or any argument differs, so that an unchanged
    // hierarchy returns this.
    boolean changed = callee != myCalleeType || newSource != getSource();
    List<JSType> arguments = new ArrayList<>(myArgumentTypes.size());
    for (JSType argument : myArgumentTypes) {
      JSType transformed = argument.transformTypeHierarchy(childTransform);
      changed |= transformed != argument;
      arguments.add(transformed);
    }
    return changed ? new JSApplyCallType(callee, arguments, newSource) : this;
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSApplyCallType(myCalleeType, myArgumentTypes, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    JSApplyCallType other = (JSApplyCallType)type;
    // Comparing sizes first keeps the index loop below within both lists' bounds.
    if (!myCalleeType.isEquivalentTo(other.myCalleeType, context, allowResolve) ||
        myArgumentTypes.size() != other.myArgumentTypes.size()) {
      return false;
    }
    for (int i = 0; i < myArgumentTypes.size(); i++) {
      if (!myArgumentTypes.get(i).isEquivalentTo(other.myArgumentTypes.get(i), context, allowResolve)) return false;
    }
    return true;
  }

  @Override
  protected int hashCodeImpl() {
    // List.hashCode combines element hashes in order, which matches the order-sensitive
    // equivalence check.
    return myCalleeType.hashCode() * 31 + myArgumentTypes.hashCode();
  }
}
