/*
 * Represents a class expression, which has no qualified name, by remembering its text range and
 * finding the expression again when needed. getClassExpression first tries the source element and
 * then searches the source's file at that range. asRecordTypeNoCache turns the expression's named
 * members into property signatures: static members for the static context, the rest for the
 * instance context. The range is serialized after the namespace fields and takes part in
 * equivalence and hashing. Copies keep the range while changing the context or the source.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.ecmascript6.psi.JSClassExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSNamespaceImpl;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureImpl;
import com.intellij.openapi.util.Segment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.List;

/**
 * A class expression ({@code const A = class { ... }}) as a namespace without a qualified name: the class is kept by its text
 * range and read for its members, the static ones in the static context, the others for instances.
 */
public final class JSClassExpressionType extends JSNamespaceImpl {
  /**
   * The text range of the class expression in its file. It is the link back to the code, so
   * members are read again from whatever class expression lies exactly at this range.
   */
  private final @NotNull Segment myRange;

  public JSClassExpressionType(@NotNull JSClassExpression classExpression, @NotNull JSTypeContext typeContext) {
    this(JSTypeSourceFactory.createTypeSource(classExpression, true), classExpression.getTextRange(), typeContext);
  }

  private JSClassExpressionType(@NotNull JSTypeSource source, @NotNull Segment range, @NotNull JSTypeContext typeContext) {
    super(null, source, typeContext);
    myRange = range;
  }

  /** Read back by the type serializer: the namespace's fields, then the text range. */
  public JSClassExpressionType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
    // Read after the namespace fields, in the same order that serialize writes them.
    myRange = JSTypeSerializer.readSegment(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.writeSegment(myRange, outputStream);
  }

  /** The class expression at the range in the source's file; null where it is gone. */
  public @Nullable JSClassExpression getClassExpression() {
    PsiElement element = getSourceElement();
    // The source element is used only if it is a class expression with exactly this range. A
    // different element, or one whose range has moved, falls through to the search by offsets.
    if (element instanceof JSClassExpression && element.getTextRange().equals(myRange)) return (JSClassExpression)element;
    PsiFile file = getSource().getScope();
    // Looks for a class expression spanning exactly the stored offsets in the source's file. The
    // result is null when the source has no file or nothing there matches.
    return file != null ? PsiTreeUtil.findElementOfClassAtRange(file, myRange.getStartOffset(), myRange.getEndOffset(), JSClassExpression.class)
                        : null;
  }

  @Override
  public @NotNull JSClassExpressionType copyWithTypeContext(@NotNull JSTypeContext typeContext) {
    // Returns this for the same context, so no copy is made. A new context keeps the source and
    // the range, so the static and instance views find the same expression.
    return typeContext == getTypeContext() ? this : new JSClassExpressionType(getSource(), myRange, typeContext);
  }

  @Override
  protected @NotNull JSRecordType asRecordTypeNoCache() {
    JSClassExpression classExpression = getClassExpression();
    // If the expression can't be found, the namespace's own record is used instead.
    if (classExpression == null) return super.asRecordTypeNoCache();
    boolean staticSide = getTypeContext() == JSTypeContext.STATIC;
    List<JSRecordType.TypeMember> members = new ArrayList<>();
    for (JSElement member : classExpression.getMembers()) {
      String name = member instanceof PsiNamedElement ? ((PsiNamedElement)member).getName() : null;
      // A member counts as static only if it owns an attribute list with the static modifier.
      // Unnamed members and members of the other side are skipped. For example, with a static x
      // and a method y, the static context gives {x} and the instance context gives {y}.
      boolean isStatic = member instanceof JSAttributeListOwner &&
                         JSPsiImplUtils.hasModifier((JSAttributeListOwner)member, JSAttributeList.ModifierType.STATIC);
      if (name == null || isStatic != staticSide) continue;
      members.add(new PropertySignatureImpl(name, JSResolveUtil.getElementJSType(member), false, false, member));
    }
    return new JSRecordTypeImpl(getSource(), members);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // In TypeScript the static side is printed with a typeof prefix, as the type of the class
    // value.
    if (getTypeContext() == JSTypeContext.STATIC && isTypeScript()) {
      builder.append("typeof ");
    }
    JSClassExpression classExpression = getClassExpression();
    String name = classExpression instanceof PsiNamedElement ? ((PsiNamedElement)classExpression).getName() : null;
    // An unnamed or vanished expression prints by its offsets, for example #class(10:42) for a
    // class spanning offsets 10 to 42.
    builder.append(name != null ? name : "#class(" + myRange.getStartOffset() + ":" + myRange.getEndOffset() + ")");
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSClassExpressionType(source, myRange, getTypeContext());
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    JSClassExpressionType other = (JSClassExpressionType)type;
    // Besides the namespace checks, both offsets must match. The range objects themselves are not
    // compared with equals.
    return super.isEquivalentToWithSameClass(type, context, allowResolve) &&
           myRange.getStartOffset() == other.myRange.getStartOffset() && myRange.getEndOffset() == other.myRange.getEndOffset();
  }

  @Override
  protected int hashCodeImpl() {
    // Equivalent types have equal start offsets, so mixing in the start offset keeps their hashes
    // equal.
    return 31 * super.hashCodeImpl() + myRange.getStartOffset();
  }
}
