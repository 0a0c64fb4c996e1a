/*
 * Adds CommonJS require statements. The place is widened to the enclosing embedded content or JS
 * file. When the code style merges imports, a specifier import is first merged into an existing
 * destructuring require of the same module. Otherwise the require text is parsed into a throwaway
 * JS file, and its first element is inserted after the last import or require found, or else at
 * the general import position. getImportStatementText uses the same text builder.
 */
package com.intellij.lang.javascript.modules.imports;

import com.intellij.lang.ecmascript6.psi.impl.ES6CreateImportUtil;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.frameworks.commonjs.CommonJSUtil;
import com.intellij.lang.javascript.modules.LastImportRequireInScope;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDestructuringContainer;
import com.intellij.lang.javascript.psi.JSDestructuringElement;
import com.intellij.lang.javascript.psi.JSDestructuringObject;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.impl.ES6ChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSAddRequireExecutor extends JSAddImportExecutorBase {
  @Override
  public int priority() {
    // Lower than the interface default of 0.
    return -1;
  }

  @NotNull
  private static PsiElement getPlaceFile(@NotNull PsiElement place) {
    // Nearest embedded-content or JS-file ancestor; the place itself is kept if there is none.
    final PsiElement parent = PsiTreeUtil.getParentOfType(place, JSEmbeddedContent.class, JSFile.class);
    return parent != null ? parent : place;
  }

  public JSAddRequireExecutor(@NotNull PsiElement place) {
    // The stored place is this container, so addToExistingRequire scans its direct children.
    super(getPlaceFile(place));
  }

  @Override
  protected void createImportOrUpdateExistingInner(@NotNull JSImportDescriptor importCandidate) {
    final PsiElement place = getPlace();
    final JSImportExportType importType = importCandidate.getImportType();

    // Merging is tried only for specifier imports and only when the style setting asks for it; a
    // successful merge ends the work.
    if (importType.isSpecifier() && JSCodeStyleSettings.isMergeImports(place)
        && addToExistingRequire(importCandidate)) return;
    // Composite imports are not written as require statements here.
    if (importType.isComposite()) return;

    final String text = getRequireCallText(place, importCandidate);
    // The text is parsed in a separate dummy file, and only its first child is inserted.
    PsiFile file = PsiFileFactory.getInstance(place.getProject()).createFileFromText("dummy.js", JavaScriptFileType.INSTANCE, text);
    final PsiElement firstChild = file.getFirstChild();

    if (firstChild != null) {
      final LastImportRequireInScope findLast = new LastImportRequireInScope(false);
      // Uses the last import or require already in the place as the anchor when one exists;
      // otherwise the position comes from findPlaceForImport.
      final PsiElement findAnchor = findLast.findAndSelect(place);
      Pair<Boolean, PsiElement> anchor;

      if (findAnchor != null) {
        anchor = Pair.create(true, findAnchor);
      } else {
        anchor = ES6ImportPsiUtil.findPlaceForImport(place);
      }
      ES6CreateImportUtil.insertPsiElementToScope(firstChild, place, anchor, null);
      if (findAnchor instanceof PsiComment) {
        place.addAfter(JSChangeUtil.createNewLine(findAnchor), findAnchor);
      }
    }
  }

  /**
   * Scans only the direct var statements of the place for a destructuring object pattern whose
   * initializer is a require call on the same module name. The first match gets the effective name
   * added as a property inside a named write command. For example, const { a } = require("m")
   * receives b for a candidate named b from module m. Statements nested deeper are not examined,
   * and false means no match was found.
   */
  private boolean addToExistingRequire(JSImportDescriptor importCandidate) {
    final PsiElement place = getPlace();
    final PsiElement[] children = place.getChildren();

    for(PsiElement child:children) {
      if (child instanceof JSVarStatement) {
        for(JSInitializerOwner declaration:((JSVarStatement)child).getDeclarations()) {
          if (declaration instanceof JSDestructuringElement) {
            final JSDestructuringContainer destructuringContainer = ((JSDestructuringElement)declaration).getTarget();
            final JSExpression initializer = declaration.getInitializer();

            if (destructuringContainer instanceof JSDestructuringObject && initializer instanceof JSCallExpression) {
              final String module = CommonJSUtil.getModulePathIfRequireCall((JSCallExpression)initializer);

              // The module path must equal the descriptor's module name exactly as a string.
              if (module != null && module.equals(importCandidate.getModuleName())) {
                WriteCommandAction.writeCommandAction(place.getProject(), place.getContainingFile())
                    .withName(JavaScriptBundle.message("add.variable.to.require"))
                    .run(() -> ES6ChangeUtil.addDestructuringProperty((JSDestructuringObject)destructuringContainer, importCandidate.getEffectiveName()));
                return true;
              }
            }
          }
        }
      }
    }
    return false;
  }

  @Override
  @NotNull
  public String getImportStatementText(@NotNull JSImportDescriptor importCandidate) {
    return getRequireCallText(getPlace(), importCandidate);
  }

  @NotNull
  public static String getRequireCallText(@Nullable PsiElement place, @NotNull JSImportDescriptor importDescriptor) {
    final String importName = importDescriptor.getImportedName();
    final boolean es6;
    final String prefix;
    // es6 is assigned inside the condition, so it is set even when the import type is not a
    // specifier.
    boolean destructuringHere =
      (es6 = DialectDetector.hasFeature(place, JSLanguageFeature.CONST_DEFINITIONS))
      &&
      importDescriptor.getImportType().isSpecifier();

    prefix = es6 ? "const " : "var ";

    final String quote = place == null ? "\"" : JSCodeStyleSettings.getQuote(place);
    final String requireCall = "require(" +
                         quote +
                         importDescriptor.getModuleName() +
                         quote +
                         ")";
    String semicolon = place == null ? "" : JSCodeStyleSettings.getSemicolon(place);

    // Example: a specifier with exported name x, imported name y, module m, single quotes, spaces
    // inside braces and a semicolon gives const { x : y } = require('m');. When the names are
    // equal, the property prefix is dropped: const { y } = require('m');.
    if (destructuringHere) {
      final String spaces = JSCodeStyleSettings.getSettings(place).SPACES_WITHIN_OBJECT_LITERAL_BRACES ? " " : "";
      String propertyName = importDescriptor.getExportedName() != null &&
                            !importDescriptor.getExportedName().equals(importName) ? importDescriptor.getExportedName() +
                                                                                      " : "
                                                                                    : "";
      return  prefix + "{" + spaces + propertyName + importName + spaces + "} = " + requireCall + semicolon;
    } else {
      // Without destructuring, a specifier reads a property off the call, for example var y =
      // require("m").x; other types get no suffix.
      final String suffix = importDescriptor.getImportType().isSpecifier() ? "." + importDescriptor.getExportedName():"";
      return prefix + importName   + " = " + requireCall + suffix + semicolon;
    }
  }
}
