/*
 * Stores a reference to a type reached through a module as a module name plus an optional
 * qualified name, and does no resolving itself. Both strings are serialized, printed, compared and
 * hashed. The qualified name is null when the module itself is meant.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.JSCodeBasedType;
import com.intellij.lang.javascript.psi.types.JSEvaluableType;
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.Objects;

/**
 * A type named through a module, TypeScript's {@code import("module").A.B}: the module's name and the qualified name of the
 * exported declaration in it (null for the module's namespace itself); found by the evaluator that resolves the module.
 */
public final class JSModuleReferenceType extends JSTypeBaseImpl implements JSCodeBasedType, JSEvaluableType {
  private final @NotNull String myModuleName;
  /**
   * Null means the module's namespace rather than a member of it. Printing then omits the dotted
   * part.
   */
  private final @Nullable String myQualifiedName;

  public JSModuleReferenceType(@NotNull String moduleName, @Nullable String qualifiedName, @NotNull JSTypeSource source) {
    super(source);
    myModuleName = moduleName;
    myQualifiedName = qualifiedName;
  }

  /** Read back by the type serializer: the module's name, whether a qualified name follows, then the name. */
  public JSModuleReferenceType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myModuleName = JSTypeSerializer.readString(inputStream);
    // A boolean flag comes before the optional name, so a null name reads back as null. This must
    // follow the order that serialize writes.
    myQualifiedName = JSTypeSerializer.readBoolean(inputStream) ? JSTypeSerializer.readString(inputStream) : null;
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.writeString(myModuleName, outputStream);
    // The flag tells the reader whether a name follows, because a null can't be written as a
    // string.
    JSTypeSerializer.writeBoolean(myQualifiedName != null, outputStream);
    if (myQualifiedName != null) JSTypeSerializer.writeString(myQualifiedName, outputStream);
  }

  public @NotNull String getModuleName() {
    return myModuleName;
  }

  public @Nullable String getQualifiedName() {
    return myQualifiedName;
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // For example, module lib with qualified name A.B prints as import("lib").A.B, and with no
    // qualified name as import("lib"). The module name is appended as it stands.
    builder.append("import(\"");
    builder.append(myModuleName);
    builder.append("\")");
    if (myQualifiedName != null) {
      builder.append(".");
      builder.append(myQualifiedName);
    }
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSModuleReferenceType(myModuleName, myQualifiedName, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    JSModuleReferenceType other = (JSModuleReferenceType)type;
    // The references are equivalent only when both names match exactly. Objects.equals treats two
    // null qualified names as equal, and allowResolve is not consulted.
    return myModuleName.equals(other.myModuleName) && Objects.equals(myQualifiedName, other.myQualifiedName);
  }

  @Override
  protected int hashCodeImpl() {
    // Hashes the same two fields that equivalence compares, so equivalent references hash alike.
    return Objects.hash(myModuleName, myQualifiedName);
  }
}
