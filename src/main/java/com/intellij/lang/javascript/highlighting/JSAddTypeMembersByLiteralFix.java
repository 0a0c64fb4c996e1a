/*
 * Quick fix that adds to a named class the members that an object literal assigned to a variable
 * has but the class lacks. getJSClasses derives the candidate classes from the variable's type.
 * The fix records the position and name of the target class when it is created. invoke recomputes
 * that list and does nothing unless the class at that position still has the recorded name. Each
 * selected literal property is then inserted after the class's first opening brace, as a method or
 * as a property.
 */
package com.intellij.lang.javascript.highlighting;

import com.intellij.codeInsight.intention.FileModifier;
import com.intellij.codeInsight.intention.HighPriorityAction;
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo;
import com.intellij.codeInsight.intention.preview.IntentionPreviewUtils;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.ecmascript6.TypeScriptMemberInfo;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.lang.javascript.psi.types.JSUnionOrIntersectionType;
import com.intellij.lang.javascript.validation.fixes.TypeScriptImplementMemberUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

class JSAddTypeMembersByLiteralFix extends LocalQuickFixOnPsiElement implements HighPriorityAction {
  /**
   * The annotation lets this list be kept as-is when the fix is copied to build an intention
   * preview.
   */
  @FileModifier.SafeFieldForPreview private final List<String> myNamesToAdd;
  private final String myClassName;
  /**
   * Position of the target class in the list returned by getJSClasses for the same variable.
   */
  private final int myClassIndex;
  /**
   * Decides whether a preview can be shown and whether the class must be mapped into the preview
   * copy.
   */
  private final boolean myClassIsInTheSameFile;

  /**
   * A union or intersection is split into its members, and a generic member is reduced to its base
   * type. A member is kept only if it resolves to exactly one declared JSClass that has a name and
   * is not a type alias. For example, Foo<T> | Bar, where both resolve to single named classes,
   * gives [Foo, Bar], so index 1 means Bar.
   */
  static List<JSClass> getJSClasses(JSVariable varDeclaration) {
    JSType type = JSTypeUtils.getValuableType(varDeclaration.getJSType());
    if (type == null) return List.of();
    List<JSType> types =
      type instanceof JSUnionOrIntersectionType ? ((JSUnionOrIntersectionType)type).getTypes() : List.of(type);
    return types.stream().map(th -> {
      if (th instanceof JSGenericTypeImpl) {
        th = ((JSGenericTypeImpl)th).getType();
      }
      if (th instanceof JSResolvableType) {
        Collection<JSClass> classes = ((JSResolvableType)th).resolveType().getDeclarationsOfType(JSClass.class);
        // Types that resolve to no declaration or to several are dropped because no single target
        // class can be chosen.
        if (classes.size() == 1) {
          JSClass next = classes.iterator().next();
          if (!(next instanceof TypeScriptTypeAlias) && next.getName() != null) {
            return next;
          }
        }
      }
      // Nulls mark dropped members and are filtered out, so indices refer only to the kept
      // classes.
      return null;
    }).filter(Objects::nonNull).collect(Collectors.toList());
  }

  JSAddTypeMembersByLiteralFix(JSObjectLiteralExpression initializerLiteral,
                               List<String> namesToAdd,
                               String className,
                               int classIndex,
                               boolean classIsInTheSameFile) {
    super(initializerLiteral);
    myNamesToAdd = namesToAdd;
    myClassName = className;
    myClassIndex = classIndex;
    myClassIsInTheSameFile = classIsInTheSameFile;
  }

  @Override
  public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
    return JavaScriptBundle.message("js.add.members.to.type.desc");
  }

  @Override
  public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getText() {
    // For names [a, b] and class Foo, the first argument becomes 'a', 'b', with quotes and a comma
    // separator.
    return JavaScriptBundle
      .message("js.add.members.to.type", StringUtil.join(myNamesToAdd, name -> "'" + name + "'", ", "), myClassName);
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    JSObjectLiteralExpression element = (JSObjectLiteralExpression)startElement;
    // The fix only works on a literal that is the direct initializer of a variable.
    if (!(element.getParent() instanceof JSVariable initializerOwner)) {
      return;
    }

    List<JSClass> jsClasses = getJSClasses(initializerOwner);
    // The variable's type may have changed since the fix was created, so a stale index or a
    // renamed class leaves the code untouched.
    if (myClassIndex >= jsClasses.size()) return;
    JSClass jsClass = jsClasses.get(myClassIndex);
    if (!myClassName.equals(jsClass.getName())) {
      return;
    }
    // in preview mode the class must be taken from the copied file
    if (IntentionPreviewUtils.isPreviewElement(element) &&
        myClassIsInTheSameFile &&
        element.getContainingFile() != jsClass.getContainingFile()) {
      // Without this mapping, members would be inserted into the original file instead of the
      // preview copy.
      jsClass = PsiTreeUtil.findSameElementInCopy(jsClass, element.getContainingFile());
    }
    for (JSProperty property : element.getProperties()) {
      String name = property.getName();
      // Unnamed properties and properties not chosen when the fix was created are skipped.
      if (name == null || !myNamesToAdd.contains(name)) {
        continue;
      }
      TypeScriptMemberInfo memberInfo = new TypeScriptMemberInfo(null, property, TypeScriptMemberInfo.Kind.UNIMPLEMENTED);
      // The anchor is the first opening-brace leaf in the class's subtree. It is recomputed for
      // each property because the previous insertion changed the class.
      LeafPsiElement anchor =
        SyntaxTraverser.psiTraverser(jsClass).filter(LeafPsiElement.class).filter(e -> e.getElementType() == JSTokenTypes.LBRACE).first();
      // Function-valued properties become methods; all other properties become fields built from
      // the same member info.
      if (property instanceof JSFunction) {
        TypeScriptImplementMemberUtil.addDistinctFunctionToClass(memberInfo, name, jsClass, anchor, Collections.emptyMap(), false);
      }
      else {
        TypeScriptImplementMemberUtil.addPropertyToClass(jsClass, anchor, name, Collections.singletonList(memberInfo),
                                                         Collections.emptyMap(), false);
      }
    }
  }

  @Override
  public @NotNull IntentionPreviewInfo generatePreview(@NotNull Project project, @NotNull ProblemDescriptor previewDescriptor) {
    // A class in another file has no copy in the preview, so no preview is offered in that case.
    if (myClassIsInTheSameFile) {
      return super.generatePreview(project, previewDescriptor);
    }
    return IntentionPreviewInfo.EMPTY;
  }
}
