package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.psi.resolve.JSImportHandler;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSTypeResolveResult;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The import handler of ES6 modules (JSDialectSpecificHandlersFactory.getImportHandler of the ES6 factory): where the first
 * part of a name is brought in by an import, the name is resolved in the declaration the import reaches.
 */
public class ES6ImportHandlerImpl extends JSImportHandler {
  private static final ES6ImportHandlerImpl INSTANCE = new ES6ImportHandlerImpl();

  protected ES6ImportHandlerImpl() {
  }

  public static @NotNull ES6ImportHandlerImpl getInstance() {
    return INSTANCE;
  }

  @Override
  public @NotNull JSTypeResolveResult resolveMainElementName(@NotNull String name, @NotNull PsiElement context, @NotNull JSContext jsContext) {
    int dot = name.indexOf('.');
    PsiElement local = JSStubBasedPsiTreeUtil.resolveLocally(dot < 0 ? name : name.substring(0, dot), context, false);
    if (local == null) return super.resolveMainElementName(name, context, jsContext);
    PsiElement target = getImportedElement(local, context);
    if (dot < 0) return new JSTypeResolveResult(List.of(target));
    List<PsiElement> found = JSResolveUtil.findDeclarationsByQualifiedName(target, name.substring(dot + 1));
    return found.isEmpty() ? super.resolveMainElementName(name, context, jsContext) : new JSTypeResolveResult(found);
  }

  /**
   * What the element stands for where it is an import: an alias what its specifier imports, an imported name what its module
   * exports under that name, where the module is found; any other element itself.
   */
  public static @NotNull PsiElement getImportedElement(@NotNull PsiElement element, @NotNull PsiElement context) {
    if (element instanceof ES6ImportSpecifierAlias alias && alias.findSpecifierElement() != null) element = alias.findSpecifierElement();
    Collection<PsiElement> exported = ES6PsiUtil.expandElements(context, List.of(element));
    return JSStubBasedPsiTreeUtil.calculateTargetElement(exported.isEmpty() ? element : exported.iterator().next());
  }
}
