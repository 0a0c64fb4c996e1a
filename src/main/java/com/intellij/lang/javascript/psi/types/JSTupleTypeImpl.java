/*
 * A tuple type holds an immutable list of element types, a flag for whether all elements are
 * required, an optional rest index and a readonly flag. The constructors replace null elements
 * with any and keep the rest index only when it falls inside the list. getTypeByIndex,
 * getMinLength and getMaxLength derive the element at each position and the allowed length range
 * from these fields. Assignability, the array view and the type text are all built from them.
 * Serialization writes the four fields in a fixed order that the stream constructor reads back.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A tuple, {@code [A, B, ...C[]]}: an array of a fixed order of element types; an element at the rest index is a rest
 * element whose type is an array of the remaining elements.
 */
public final class JSTupleTypeImpl extends JSTypeBaseImpl implements JSTupleType {
  /**
   * Never contains null, because each null element is replaced by any.
   */
  private final @NotNull List<JSType> myTypes;
  private final boolean myAllRequired;
  /**
   * Either -1 or an index of an element of myTypes, which is a rest element typed as an array of
   * the remaining elements.
   */
  private final int myRestIndex;
  private final boolean myReadonly;

  /**
   * @param allRequired whether every element must be present; otherwise each may be left out
   * @param restIndex   the index of the rest element, -1 where there is none
   */
  public JSTupleTypeImpl(@NotNull JSTypeSource source, @NotNull List<? extends JSType> types, boolean allRequired, int restIndex, boolean readonly) {
    super(source);
    // an element of unknown type (null) is any
    myTypes = List.copyOf(ContainerUtil.map(types, type -> type != null ? type : JSAnyType.get(source)));
    myAllRequired = allRequired;
    // An out-of-range index means no rest element. For example, restIndex 3 with two types gives
    // -1.
    myRestIndex = restIndex >= 0 && restIndex < myTypes.size() ? restIndex : -1;
    myReadonly = readonly;
  }

  /**
   * Read back by the type serializer, in the order {@link #serialize} writes.
   */
  public JSTupleTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    // Fields are read in the order serialize writes them: types, all-required flag, rest index,
    // readonly flag.
    super(source);
    List<JSType> types = new ArrayList<>();
    for (JSType type : JSTypeSerializer.TYPES_SERIALIZER.read(source, inputStream)) {
      types.add(type != null ? type : JSAnyType.get(source));
    }
    myTypes = List.copyOf(types);
    myAllRequired = JSTypeSerializer.readBoolean(inputStream);
    myRestIndex = JSTypeSerializer.readInt(inputStream);
    myReadonly = JSTypeSerializer.readBoolean(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.TYPES_SERIALIZER.write(new ArrayList<>(myTypes), outputStream);
    JSTypeSerializer.writeBoolean(myAllRequired, outputStream);
    JSTypeSerializer.writeInt(myRestIndex, outputStream);
    JSTypeSerializer.writeBoolean(myReadonly, outputStream);
  }

  @Override
  public @NotNull List<JSType> getTypes() {
    return myTypes;
  }

  public boolean isReadonly() {
    return myReadonly;
  }

  public int getRestIndex() {
    return myRestIndex;
  }

  /**
   * Optional elements allow length 0. Otherwise the elements before the rest are required.
   * Example: [A, B, ...C[]] gives 2, and [A, B] gives 2.
   */
  public int getMinLength() {
    if (!myAllRequired) return 0;
    return myRestIndex >= 0 ? myRestIndex : myTypes.size();
  }

  @Override
  public @Nullable JSType getTypeByIndex(int index) {
    if (index < 0) return null;
    // Every index at or past the rest index maps onto the rest element's type. Example: in [A,
    // ...B[]], index 5 gives B.
    if (myRestIndex >= 0 && index >= myRestIndex) return restElementType();
    return index < myTypes.size() ? myTypes.get(index) : null;
  }

  private @NotNull JSType restElementType() {
    JSType rest = JSTypeUtils.unwrapType(myTypes.get(myRestIndex));
    // An array rest gives its element type. Any other rest type, once unwrapped, stands for the
    // element itself.
    return rest instanceof JSArrayType ? ((JSArrayType)rest).getType() : rest;
  }

  @Override
  public int getMaxLength() {
    // A rest element lets the tuple grow without bound.
    return myRestIndex >= 0 ? Integer.MAX_VALUE : myTypes.size();
  }

  @Override
  public @NotNull JSArrayType toArrayType(boolean readonly) {
    List<JSType> elements = new ArrayList<>(myTypes.size());
    for (int i = 0; i < myTypes.size(); i++) {
      elements.add(i == myRestIndex ? restElementType() : myTypes.get(i));
    }
    // An empty tuple becomes never[]. Example: [string, ...number[]] becomes the union of string
    // and number as the array element.
    JSType elementType = elements.isEmpty() ? JSNamedTypeFactory.createNeverType(getSource()) : JSCompositeTypeFactory.createUnionType(getSource(), elements);
    return readonly ? new JSReadonlyArrayTypeImpl(elementType, getSource()) : new JSArrayTypeImpl(elementType, getSource());
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    if (myReadonly) builder.append("readonly ");
    builder.append("[");
    for (int i = 0; i < myTypes.size(); i++) {
      if (i > 0) builder.append(", ");
      if (i == myRestIndex) builder.append("...");
      myTypes.get(i).buildTypeText(format, builder);
      // Without allRequired, every element but the rest is printed optional. Example: [A?,
      // ...B[]].
      if (!myAllRequired && i != myRestIndex) builder.append("?");
    }
    builder.append("]");
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    for (JSType type : myTypes) {
      type.accept(visitor);
    }
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    List<JSType> types = ContainerUtil.map(myTypes, type -> type.transformTypeHierarchy(childTransform));
    // The same instance is returned when no child changed by identity and the source is the same,
    // so unchanged hierarchies allocate nothing.
    if (ContainerUtil.equalsIdentity(types, myTypes) && newSource == getSource()) return this;
    return new JSTupleTypeImpl(newSource, types, myAllRequired, myRestIndex, myReadonly);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSTupleTypeImpl(source, myTypes, myAllRequired, myRestIndex, myReadonly);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // A tuple takes a tuple (a readonly one only where it is readonly itself) of a length it allows whose elements it takes
    // one by one.
    if (!(elementType instanceof JSTupleTypeImpl)) return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
    JSTupleTypeImpl other = (JSTupleTypeImpl)elementType;
    // A readonly tuple can't go where a mutable one is expected.
    if (other.myReadonly && !myReadonly) return false;
    // The other tuple's length range must lie within this one's. Example: target [A, B] (min 2,
    // max 2) rejects [A, B, C] (max 3).
    if (other.getMaxLength() > getMaxLength() || other.getMinLength() < getMinLength()) return false;
    // Walks to the longer fixed list. getTypeByIndex maps positions past a rest onto the rest's
    // element type, and positions where either side has no element are skipped.
    int count = Math.max(myTypes.size(), other.myTypes.size());
    for (int i = 0; i < count; i++) {
      JSType own = getTypeByIndex(i);
      JSType others = other.getTypeByIndex(i);
      if (own != null && others != null && !own.isDirectlyAssignableType(others, processingContext)) return false;
    }
    return true;
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    // The cast relies on the caller passing a JSTupleTypeImpl, as the method name requires.
    JSTupleTypeImpl other = (JSTupleTypeImpl)type;
    return myAllRequired == other.myAllRequired && myRestIndex == other.myRestIndex && myReadonly == other.myReadonly &&
           JSTypeCastUtil.areListsEquivalent(myTypes, other.myTypes, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    // Uses the same four fields that equivalence compares.
    return Objects.hash(myTypes, myAllRequired, myRestIndex, myReadonly);
  }
}
