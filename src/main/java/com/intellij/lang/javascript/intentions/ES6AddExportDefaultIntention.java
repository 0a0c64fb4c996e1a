/*
 * Intention that makes a top-level named declaration the module's default export. It is offered
 * only when the dialect supports export declarations, the element passes the export-modifier
 * intention's check, its module is non-null and not a TypeScript module, and that module has no
 * default export yet. Non-ambient functions and classes are replaced in place by "export default
 * <declaration text>" with their JSDoc carried over. Other declarations stay as they are and get a
 * separate "export default <name>;" statement inserted after them.
 */
package com.intellij.lang.javascript.intentions;

import com.intellij.codeInsight.intention.LowPriorityAction;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSPsiElementFactory;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ES6AddExportDefaultIntention extends JavaScriptIntention implements LowPriorityAction {

  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  public @NotNull String getFamilyName() {
    return JavaScriptBundle.message("javascript.intention.add.default.export.family.name");
  }

  @Override
  public @NotNull String getText() {
    return getFamilyName();
  }

  @Override
  public boolean isAvailable(@NotNull final Project project, final Editor editor, @NotNull final PsiElement element) {
    if (super.isAvailable(project, editor, element) && (DialectDetector.hasFeature(element, JSLanguageFeature.EXPORT_DECLARATIONS))) {
      JSNamedElement namedElement = findParentNamedElement(element, JSNamedElement.class);
      PsiElement module = ES6AddExportModifierIntention.getModuleIfTopLevel(namedElement);
      return ES6AddExportModifierIntention.isAcceptableElement(namedElement)
             && !(module instanceof TypeScriptModule) && module != null
             && ES6PsiUtil.findDefaultExport(module) == null;
    }
    return false;
  }

  @Override
  public void invoke(@NotNull final Project project, final Editor editor, @NotNull final PsiElement element) throws IncorrectOperationException {
    // Looks up a JSAttributeListOwner rather than the JSNamedElement checked in isAvailable; a
    // null result makes the call do nothing.
    invokeOnElement(findParentNamedElement(element, JSAttributeListOwner.class));
  }

  private static void invokeOnElement(@Nullable JSAttributeListOwner namedElement) {
      if (namedElement == null) return;

      if (isConvertibleToExpression(namedElement)) {
        // The JSDoc is detached before the declaration is replaced and then attached to the new
        // export node; docComment stays null when there is none.
        PsiComment docComment = JSDocumentationUtils.findDocComment(namedElement);
        if (docComment != null) {
          PsiComment original = docComment;
          docComment = (PsiComment)original.copy();
          original.delete();
        }
        String text = namedElement.getText();
        ES6ExportDefaultAssignment createdExportDefault = createExportDefault(namedElement, text);
        // replace returns the element actually inserted into the tree, so that element, not the
        // factory-made one, receives the JSDoc.
        createdExportDefault = (ES6ExportDefaultAssignment)namedElement.replace(createdExportDefault);
        JSDocumentationUtils.moveJSDoc(docComment, createdExportDefault);
      }
      else {
        String name = namedElement.getName();
        // A declaration without a name cannot be referenced, so nothing is exported.
        if (StringUtil.isEmpty(name)) return;

        // Example: for "enum Color {}" this builds "export default Color" plus the code style's
        // semicolon.
        ES6ExportDefaultAssignment createdExportDefault = createExportDefault(namedElement, name + JSCodeStyleSettings.getSemicolon(namedElement));

        // Passing false lets the named element itself count when it is a JSSourceElement, so the
        // export goes directly after the declaration.
        JSSourceElement jsSourceElement = PsiTreeUtil.getParentOfType(namedElement, JSSourceElement.class, false);
        assert jsSourceElement != null;
        jsSourceElement.getParent().addAfter(createdExportDefault, jsSourceElement);
      }
  }

  private static ES6ExportDefaultAssignment createExportDefault(@NotNull JSAttributeListOwner namedElement,
                                                                @NotNull String text) {
    return JSPsiElementFactory.createJSSourceElement("export default " + text, namedElement, ES6ExportDefaultAssignment.class);
  }

  /**
   * Only functions and classes qualify, and not when they are ambient (declare), enums or type
   * aliases; everything else uses the separate export-statement path.
   */
  private static boolean isConvertibleToExpression(@NotNull JSAttributeListOwner namedElement) {
    return !TypeScriptPsiUtil.hasAmbientAttribute(namedElement) &&
           !(namedElement instanceof TypeScriptEnum || namedElement instanceof TypeScriptTypeAlias) &&
           (namedElement instanceof JSFunction || namedElement instanceof JSClass);
  }
}
