/*
 * Builds the text of one ES6 import statement from an import descriptor and inserts it into the
 * scope around the place. createImportOrUpdateExistingInner gets the scope from prepareScopeToAdd
 * and the text from getImportStatementText. It parses that text into a scratch file of the place's
 * language, then inserts the resulting statement inside a write command, at the position
 * findPlaceForImport picks. Quotes, semicolon and brace spacing follow the code style settings at
 * the place.
 */
package com.intellij.lang.ecmascript6.actions;

import com.intellij.lang.ecmascript6.psi.impl.ES6CreateImportUtil;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.modules.imports.JSAddImportExecutorBase;
import com.intellij.lang.javascript.modules.imports.JSImportDescriptor;
import com.intellij.lang.javascript.modules.imports.JSImportExportType;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;

import org.jetbrains.annotations.NotNull;

/**
 * Adds an ES6 import statement: after the last import of the scope, else at the top, below the file's header comments.
 */
public class ES6AddImportExecutor extends JSAddImportExecutorBase {

  public ES6AddImportExecutor(@NotNull PsiElement place) {
    super(place);
  }

  @Override
  protected void createImportOrUpdateExistingInner(@NotNull JSImportDescriptor importCandidate) {
    final PsiElement place = getPlace();
    final PsiElement scope = prepareScopeToAdd(place, true);
    // A null scope means nothing is inserted.
    if (scope == null) return;
    final String text = getImportStatementText(importCandidate);
    // Parsing in the language of the place's file yields a statement of the same dialect that can
    // be inserted into the tree.
    PsiFile file = PsiFileFactory.getInstance(place.getProject()).createFileFromText("dummy.js", place.getContainingFile().getLanguage(), text);
    final PsiElement statement = file.getFirstChild();
    // Text that parses to no element leaves the file unchanged.
    if (statement == null) return;

    // The tree is changed only within a write command on the place's file, which is what makes the
    // insertion undoable.
    WriteCommandAction.writeCommandAction(place.getProject(), place.getContainingFile()).run(() ->
      ES6CreateImportUtil.insertPsiElementToScope(statement, scope, ES6ImportPsiUtil.findPlaceForImport(scope), null));
  }

  @Override
  public @NotNull String getImportStatementText(@NotNull JSImportDescriptor importCandidate) {
    final PsiElement place = getPlace();
    final JSImportExportType importType = importCandidate.getImportType();
    final String name = importCandidate.getEffectiveName();
    final String quote = JSCodeStyleSettings.getQuote(place);
    // With a double quote and a semicolon, module ./a gives "./a"; as the tail shared by every
    // form.
    final String from = quote + importCandidate.getModuleName() + quote + JSCodeStyleSettings.getSemicolon(place);
    final String prefix = importCandidate.getPrefix() + " ";
    // A bare import has no names, e.g. import "./a";
    if (importType == ES6ImportPsiUtil.ImportExportType.BARE) {
      return prefix + from;
    }
    if (importType.isNamespace()) {
      // For example import * as ns from "./a";
      return prefix + "* as " + name + " from " + from;
    }
    if (importType.isSpecifier()) {
      // With the setting on, the names read { a } instead of {a}.
      final String spaces = JSCodeStyleSettings.getSettings(place).SPACES_WITHIN_IMPORTS ? " " : "";
      final String exportedName = importCandidate.getExportedName();
      // "exported as " only when the local name differs, e.g. `import {a as b} from "m"`.
      final String specifier = exportedName != null && !exportedName.equals(name) ? exportedName + " as " + name : name;
      return prefix + "{" + spaces + specifier + spaces + "} from " + from;
    }
    // Any other type is a default import, e.g. import a from "./a";
    return prefix + name + " from " + from;
  }
}
