/*
 * Provides the shared behavior of JavaScript PSI elements that are backed either by a parsed
 * syntax tree or by a stub. This covers language detection, visitor dispatch, naming in toString,
 * presentation, resolve and use scopes, and control-flow reset when the subtree changes.
 * Structural edits send source elements and comments through JSChangeUtil when the receiver holds
 * statements, and otherwise use the platform implementation. Static helpers build node icons by
 * layering static, read-only and visibility marks onto a base icon. A thread-local build id, set
 * by startBuildingStubs and cleared by finishBuildingStubs, lets the cache helpers store values
 * per stub build in node user data instead of going through CachedValuesManager.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.index.JSItemPresentation;
import com.intellij.lang.javascript.presentable.JSFormatUtil;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSControlFlowScope;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.controlflow.JSControlFlowService;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSIconProvider;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.javascript.psi.stubs.impl.JSQualifiedObjectStubBase;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.javascript.refactoring.JSVisibilityUtil;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.ParameterizedCachedValue;
import com.intellij.psi.util.ParameterizedCachedValueProvider;
import com.intellij.ui.IconManager;
import com.intellij.ui.PlatformIcons;
import com.intellij.util.BitUtil;
import com.intellij.util.IncorrectOperationException;

import icons.JavaScriptPsiIcons;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import javax.swing.Icon;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * T is the stub type: an instance is created either from an AST node or from a stub together with
 * its element type.
 */
public class JSStubElementImpl<T extends JSStubElement<?>> extends StubBasedPsiElementBase<T> implements JSElement, StubBasedPsiElement<T> {
  @NonNls private static final String IMPL = "Impl";
  /**
   * Filled on the first getLanguage call and then kept; neither subtreeChanged nor clearCaches
   * resets it.
   */
  private Language myLanguage;

  public JSStubElementImpl(@NotNull final ASTNode node) {
    super(node);
  }

  public JSStubElementImpl(@NotNull final T t, @NotNull final IStubElementType type) {
    super(t, type);
  }

  @Override
  @NotNull
  public Language getLanguage() {
    // DialectDetector computes the dialect from this element once, and later calls return the
    // stored value.
    if (myLanguage == null) {
      myLanguage = DialectDetector.calculateJSLanguage(this);
    }
    return myLanguage;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // JS visitors get the JS-specific callback, and any other visitor gets the platform's default
    // dispatch.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSElement(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @NotNull
  public final SearchScope getDefaultUseScope() {
    PsiFile file = getContainingFile();
    // For a fragment injected into another file, the use scope comes from the top-level host file,
    // so searches cover the host rather than only the fragment.
    return InjectedLanguageManager.getInstance(file.getProject()).getTopLevelFile(file).getUseScope();
  }

  @Override
  public String toString() {
    // Example: class a.b.JSFooImpl becomes "a.b.JSFoo" after trimEnd and "JSFoo" after the
    // substring step; if the name has no dot, lastIndexOf returns -1 and the whole name is kept.
    String classname = getClass().getName();
    classname = StringUtil.trimEnd(classname, IMPL);
    classname = classname.substring(classname.lastIndexOf(".")+1);
    // In unit test mode only the bare class name is printed; otherwise a named element called x
    // gives "JSFoo:x", and an unnamed one gets the anonymous placeholder after the colon.
    if (!ApplicationManager.getApplication().isUnitTestMode() && this instanceof JSNamedElement) {
      classname += ":";
      String name = ((JSNamedElement)this).getName();
      classname += (name != null ? name : JSFormatUtil.getAnonymousElementPresentation());
    }
    return classname;
  }

  @Override
  public ItemPresentation getPresentation() {
    // Only JSPsiElementBase elements get a presentation; for any other element the result is null.
    if (this instanceof JSPsiElementBase) {
      return new JSItemPresentation((JSPsiElementBase)this);
    }
    return null;
  }

  @Override
  public PsiElement addBefore(@NotNull PsiElement element, PsiElement anchor) throws IncorrectOperationException {
    // Only source elements or comments go through JSChangeUtil, and the block-container path needs
    // a non-null anchor, so with a null anchor such containers fall through to the platform.
    if (JSChangeUtil.isSourceElementOrComment(element)) {
      if (JSChangeUtil.isStatementContainer(this)) {
        return JSChangeUtil.doAddBefore(this, element, anchor);
      }
      else if (JSChangeUtil.isBlockStatementContainer(this) && anchor != null) {
        return JSChangeUtil.blockDoAddBefore(element, anchor);
      }
    }
    return super.addBefore(element, anchor);
  }

  @Override
  public PsiElement addAfter(@NotNull PsiElement element, PsiElement anchor) throws IncorrectOperationException {
    if (JSChangeUtil.isSourceElementOrComment(element)) {
      if (JSChangeUtil.isStatementContainer(this)) {
        return JSChangeUtil.doAddAfter(this, element, anchor);
      }
      else if (JSChangeUtil.isBlockStatementContainer(this) && anchor != null) {
        return JSChangeUtil.blockDoAddAfter(element, anchor);
      }
    }
    return super.addAfter(element, anchor);
  }

  @Override
  public PsiElement addRangeBefore(@NotNull PsiElement first, @NotNull PsiElement last, PsiElement anchor) throws IncorrectOperationException {
    if (JSChangeUtil.isSourceElementOrComment(first)) {
      if (JSChangeUtil.isStatementContainer(this)) {
        // doAddRangeBefore returns a pair; only its first component becomes the result.
        return JSChangeUtil.doAddRangeBefore(this, first, last, anchor).first;
      }
      else if (JSChangeUtil.isBlockStatementContainer(this) && anchor != null) {
        return JSChangeUtil.blockDoAddRangeBefore(first, last, anchor);
      }
    }
    return super.addRangeBefore(first, last, anchor);
  }

  @Override
  public PsiElement addRangeAfter(PsiElement first, PsiElement last, PsiElement anchor) throws IncorrectOperationException {
    if (JSChangeUtil.isSourceElementOrComment(first)) {
      if (JSChangeUtil.isStatementContainer(this)) {
        // As in addRangeBefore, only the first component of the returned pair is handed back.
        return JSChangeUtil.doAddRangeAfter(this, first, last, anchor).first;
      }
      else if (JSChangeUtil.isBlockStatementContainer(this) && anchor != null) {
        return JSChangeUtil.blockDoAddRangeAfter(first, last, anchor);
      }
    }
    return super.addRangeAfter(first, last, anchor);
  }

  @Override
  public PsiElement add(@NotNull PsiElement element) throws IncorrectOperationException {
    // The null anchor means block-statement containers skip the JSChangeUtil branch of addAfter
    // and use the platform add instead.
    return addAfter(element, null);
  }

  @Override
  public PsiElement addRange(PsiElement first, PsiElement last) throws IncorrectOperationException {
    // The null anchor has the same effect here: block-statement containers go to the platform
    // addRangeAfter.
    return addRangeAfter(first, last, null);
  }

  @Override
  public PsiElement replace(@NotNull PsiElement newElement) throws IncorrectOperationException {
    return JSElementImpl.replaceInParent(this, newElement);
  }

  /**
   * Starts from defaultBaseIcon and switches to the class icon when the doc comment explicitly
   * marks a class. It adds static and read-only marks when the flags allow, then passes the result
   * and the access modifier's icon to iconWithVisibilityIfNeeded.
   */
  @NotNull
  protected static Icon getIcon(@NotNull final JSPsiElementBase element, @NotNull Icon defaultBaseIcon,
                                final int flags) {
    Icon icon = defaultBaseIcon;

    final JSDocComment docComment = JSStubBasedPsiTreeUtil.findDocComment(element);

    if (docComment != null && docComment.isClassExplicitly()) {
      icon = JSIconProvider.DEFAULT_INSTANCE.getClassIcon();
    }

    // The static mark follows the element's JSContext, not a STATIC modifier in its attribute
    // list.
    final boolean blendStatic = (element.getJSContext() == JSContext.STATIC);
    boolean blendFinal = false;

    if (element instanceof JSAttributeListOwner) {
      final JSAttributeList attributeList = ((JSAttributeListOwner)element).getAttributeList();
      blendFinal = attributeList != null && attributeList.hasModifier(JSAttributeList.ModifierType.FINAL);
    }
    // Read-only is set by a FINAL modifier, and also by a const variable or field even when it has
    // no attribute list.
    if ((element instanceof JSVariable && ((JSVariable)element).isConst())
        || (element instanceof JSField && ((JSField)element).isConst())) {
      blendFinal = true;
    }
    // modifier marks are only blended when bit 2 of the flags is set
    icon = BitUtil.isSet(flags, 2) ? blendFlags(icon, blendStatic, blendFinal) : icon;
    final JSVisibilityUtil.PresentableAccessModifier accessType
      = JSVisibilityUtil.getPresentableAccessModifier(element);
    // With no presentable access modifier, no visibility layer is added.
    if (accessType != null) {
      icon = iconWithVisibilityIfNeeded(flags, icon, accessType.getIcon());
    }
    return icon;
  }

  /**
   * Returns baseIcon unchanged when mask 2 is clear in flags or attrList is null. A DYNAMIC
   * modifier adds the static mark even when blendStatic is false; for example, blendStatic false
   * with DYNAMIC and FINAL set gives both marks.
   */
  @Contract("!null,_,_,_->!null")
  protected static Icon blendModifierFlags(@Nullable final Icon baseIcon, final JSAttributeList attrList, final boolean blendStatic, final int flags) {
    if (!BitUtil.isSet(flags, 2)) {
      return baseIcon;
    }
    if (attrList == null) {
      return baseIcon;
    }

    boolean isStatic = blendStatic && isStatic(attrList);
    return blendFlags(baseIcon, isStatic || attrList.hasModifier(JSAttributeList.ModifierType.DYNAMIC), attrList.hasModifier(JSAttributeList.ModifierType.FINAL));
  }

  /**
   * True for an explicit STATIC modifier. In ActionScript it is also true when the owner sits
   * directly in a block statement whose parent is a class, or is a file that has a non-null
   * context.
   */
  private static boolean isStatic(@NotNull final JSAttributeList attrList) {
    if (attrList.hasModifier(JSAttributeList.ModifierType.STATIC)) return true;

    if (!DialectDetector.isActionScript(attrList)) return false;
    final PsiElement grandParent = attrList.getParent().getParent();
    PsiElement superParent;
    return grandParent instanceof JSBlockStatement &&
      ((superParent = grandParent.getParent()) instanceof JSClass ||
        (superParent instanceof JSFile && superParent.getContext() != null));
  }

  /**
   * Each mark wraps the previous result in a new layered icon, so with both flags the read-only
   * mark lies above the static mark; with neither flag the base icon is returned as is.
   */
  public static Icon blendFlags(Icon baseIcon, final boolean blendStatic, final boolean blendFinal) {
    if (blendStatic) {
      baseIcon = IconManager.getInstance().createLayered(new Icon[] { baseIcon, IconManager.getInstance().getPlatformIcon(PlatformIcons.StaticMark) });
    }
    if (blendFinal) {
      baseIcon = IconManager.getInstance().createLayered(new Icon[] { baseIcon, JavaScriptPsiIcons.Nodes.ReadonlyMark });
    }
    return baseIcon;
  }

  @Override
  @NotNull
  public GlobalSearchScope getResolveScope() {
    return JSResolveUtil.getResolveScope(this);
  }

  @Override
  public void subtreeChanged() {
    super.subtreeChanged();
    // Runs after the platform's own invalidation, so any change below this element also drops its
    // computed control flow.
    clearCaches();
  }

  public void clearCaches() {
    // Only JSControlFlowScope elements have anything to reset; for other elements this does
    // nothing.
    if (this instanceof JSControlFlowScope) {
      JSControlFlowService.getService(getProject()).resetControlFlow(((JSControlFlowScope)this));
    }
  }

  @NotNull
  public JSElementBase.ClassOrInterface isClassOrInterface() {
    if (this instanceof JSQualifiedNamedElement) {
      // When a qualified-object stub is available, its stored answer is used; otherwise the answer
      // is computed from the element's documentation.
      final T stub = getGreenStub();
      if (stub instanceof JSQualifiedObjectStubBase) return ((JSQualifiedObjectStubBase)stub).isClassOrInterface();

      return JSDocumentationUtils.isClassOrInterface((JSQualifiedNamedElement) this);
    } else {
      return JSElementBase.ClassOrInterface.NONE;
    }
  }

  /**
   * Pairs a cached value with the id of the stub build that produced it; an entry whose id differs
   * from the current build counts as absent.
   */
  public record StubBuildCachedValue<T>(long buildId, T value) {
  }

  // id of the stub build running on the current thread; values cached during a build are tagged with it
  private static final ThreadLocal<Long> myStubBuildId = new ThreadLocal<>();
  /**
   * Shared by all threads; each startBuildingStubs call takes the next value, starting at 0, so
   * ids from separate builds differ.
   */
  private static final AtomicLong ourStubBuildIdCounter = new AtomicLong();

  /**
   * Must be paired with finishBuildingStubs on the same thread; a second start before finish
   * replaces the id, and finish clears it outright.
   */
  public static void startBuildingStubs() {
    myStubBuildId.set(ourStubBuildIdCounter.getAndIncrement());
  }

  public static void finishBuildingStubs() {
    myStubBuildId.remove();
  }

  public static boolean isBuildingStubs() {
    return myStubBuildId.get() != null;
  }

  @Nullable
  private static Long getStubBuildId() {
    return myStubBuildId.get();
  }

  @ApiStatus.Internal
  public static <T, P> T getCachedValueIfBuildingStubs(@NotNull PsiElement dataHolder,
                                                       @NotNull Key<StubBuildCachedValue<T>> stubBuildingKey,
                                                       @NotNull P parameter,
                                                       @NotNull Function<P, T> provider) {
    // During a build the value is kept in the user data of the holder's AST node and tied only to
    // the build id. The parameter is not part of the key, so within one build later calls get the
    // first result whatever parameter they pass. Outside a build nothing is cached, and the
    // provider runs on every call.
    Long stubBuildId = getStubBuildId();
    if (stubBuildId != null) {
      ASTNode node = dataHolder.getNode();
      StubBuildCachedValue<T> current = node.getUserData(stubBuildingKey);
      // A value left from an earlier build carries an older id, so it is recomputed and
      // overwritten.
      if (current == null || current.buildId != stubBuildId) {
        current = new StubBuildCachedValue<>(stubBuildId, provider.apply(parameter));
        node.putUserData(stubBuildingKey, current);
      }
      return current.value;
    }
    else {
      return provider.apply(parameter);
    }
  }


  @ApiStatus.Internal
  public static <T, P> T getCachedValueStubBuildOptimized(@NotNull CompositeElement node,
                                                          @NotNull Key<ParameterizedCachedValue<T, P>> key,
                                                          @NotNull Key<StubBuildCachedValue<T>> stubBuildingKey,
                                                          @NotNull ParameterizedCachedValueProvider<T, P> provider,
                                                          P parameter) {
    Long stubBuildId = getStubBuildId();
    if (stubBuildId != null) {
      StubBuildCachedValue<T> current = node.getUserData(stubBuildingKey);
      if (current == null || current.buildId != stubBuildId) {
        // The provider's Result is unwrapped and its dependencies are dropped; a null Result
        // stores null, which still counts as cached for the rest of this build.
        CachedValueProvider.Result<T> value = provider.compute(parameter);
        current = new StubBuildCachedValue<>(stubBuildId, value == null ? null : value.getValue());
        node.putUserData(stubBuildingKey, current);
      }
      return current.value;
    }
    // Outside a build this uses the normal parameterized cached value stored on the node, with
    // value tracking turned off.
    return CachedValuesManager.getManager(node.getManager().getProject()).getParameterizedCachedValue(node, key, provider, false, parameter);
  }

  /**
   * Works like the CompositeElement overload, but during a build it reads user data from the
   * holder's AST node, while outside a build the cached value is held by dataHolder itself.
   */
  @ApiStatus.Internal
  public static <T, P> T getCachedValueStubBuildOptimized(@NotNull PsiElement dataHolder,
                                                          @NotNull Key<ParameterizedCachedValue<T, P>> key,
                                                          @NotNull Key<StubBuildCachedValue<T>> stubBuildingKey,
                                                          @NotNull ParameterizedCachedValueProvider<T, P> provider,
                                                          P parameter) {
    Long stubBuildId = getStubBuildId();
    if (stubBuildId != null) {
      ASTNode node = dataHolder.getNode();
      StubBuildCachedValue<T> current = node.getUserData(stubBuildingKey);
      if (current == null || current.buildId != stubBuildId) {
        CachedValueProvider.Result<T> value = provider.compute(parameter);
        current = new StubBuildCachedValue<>(stubBuildId, value == null ? null : value.getValue());
        node.putUserData(stubBuildingKey, current);
      }
      return current.value;
    }
    return CachedValuesManager.getManager(dataHolder.getProject()).getParameterizedCachedValue(dataHolder, key, provider, false, parameter);
  }
}
