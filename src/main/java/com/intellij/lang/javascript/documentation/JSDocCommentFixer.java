/*
 * Brings a JSDoc comment in line with the code it documents. For a function, it collects param
 * tags to add or remove and a return tag to update or add. For a variable, property or expression,
 * it collects a type tag from the evaluated expression type. Postponed document operations are
 * flushed first, and the collected additions, updates and removals are then passed together to
 * JSDocumentationUtils.createOrUpdateTagsInDocComment.
 */
package com.intellij.lang.javascript.documentation;

import com.intellij.codeInsight.documentation.DocCommentFixer;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.jsdoc.JSDocBlockTags;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTag;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.lang.javascript.types.TypeFromUsageDetector;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class JSDocCommentFixer implements DocCommentFixer {

  @Override
  public void fixComment(final @NotNull Project project, final @NotNull Editor editor, final @NotNull PsiComment comment) {
    if (comment instanceof JSDocComment docComment) {
      final PsiDocumentManager psiDocumentManager = PsiDocumentManager.getInstance(project);
      final Document document = editor.getDocument();
      // Flushes postponed operations and unblocks the editor document so that the PSI edits made
      // at the end do not run against a blocked document.
      psiDocumentManager.doPostponedOperationsAndUnblockDocument(document);

      PsiElement commentElement = null;
      final List<String> tagsToAdd = new ArrayList<>();
      // Holds the integer keys of the mismatch info's params-to-remove map, while tagsToUpdate is
      // keyed by the index of a tag in docComment.getTags().
      final Set<Integer> tagsToRemove = new HashSet<>();
      final Map<Integer, String> tagsToUpdate = new HashMap<>();

      final JSFunction function = JSDocumentationUtils.findFunctionAppliedTo(docComment);
      if (function != null) {
        commentElement = function;
        final JSDocumentationUtils.JSDocParametersMappingToFunctionInfo info =
          JSDocumentationUtils.checkDocCommentMatchesFunctionSignature(docComment, function);
        if (info != null) {
          final List<Pair<Integer, String>> paramsToAdd = info.getParamsToAdd();
          for (final Pair<Integer, String> paramToAdd : paramsToAdd) {
            // Only the parameter name from each pair is used here, and the integer in the pair is
            // ignored.
            tagsToAdd.add("param " + paramToAdd.getSecond());
          }
          tagsToRemove.addAll(info.getParamsToRemove().keySet());
        }

        final JSType type = TypeFromUsageDetector.detectTypeFromUsage(function);
        // No return tag is touched when the detected type is null or void, for example for a
        // function whose usage shows no returned value.
        if (type != null && !(type instanceof JSVoidType)) {
          boolean returnsTagFound = false;
          final JSDocTag[] tags = docComment.getTags();
          for (int i = 0; i < tags.length; i++) {
            final JSDocTag tag = tags[i];
            // Only the first returns tag is rewritten, and later ones are left alone; with a
            // detected type of number, entry i maps to "{number}".
            if (tag.is(JSDocBlockTags.RETURNS)) {
              tagsToUpdate.put(i, "{" + type.getTypeText(JSType.TypeTextFormat.PRESENTABLE) + "}");
              returnsTagFound = true;
              break;
            }
          }
          if (!returnsTagFound) {
            // Without an existing returns tag, a new "return {T}" tag text is queued instead of an
            // update.
            tagsToAdd.add("return {" + type.getTypeText(JSType.TypeTextFormat.PRESENTABLE) + "}");
          }
        }
      }
      else {
        final PsiElement element = JSDocumentationUtils.findAttachedElementFromComment(docComment);
        commentElement = element;
        JSExpression exprForTypeEval = null;
        // The expression whose type is evaluated is the variable initializer, the property value,
        // or the element itself when it is an expression; for any other element nothing is done.
        if (element instanceof JSVariable) {
          exprForTypeEval = ((JSVariable)element).getInitializer();
        }
        else if (element instanceof JSProperty) {
          exprForTypeEval = ((JSProperty)element).getValue();
        }
        else if (element instanceof JSExpression) {
          exprForTypeEval = (JSExpression)element;
        }
        if (exprForTypeEval != null) {
          final JSType type = JSResolveUtil.getExpressionJSType(exprForTypeEval);
          // An any type is skipped unless isSourceStrict reports it, so a loose any is not written
          // into the comment.
          if (type != null && (!(type instanceof JSAnyType) || type.isSourceStrict())) {
            boolean typeTagFound = false;
            final JSDocTag[] tags = docComment.getTags();
            for (int i = 0; i < tags.length; i++) {
              final JSDocTag tag = tags[i];
              if (tag.is(JSDocBlockTags.TYPE)) {
                tagsToUpdate.put(i, "{" + type.getTypeText(JSType.TypeTextFormat.PRESENTABLE) + "}");
                typeTagFound = true;
                break;
              }
            }
            if (!typeTagFound) {
              tagsToAdd.add("type {" + type.getTypeText(JSType.TypeTextFormat.PRESENTABLE) + "}");
            }
          }
        }
      }
      // Stays null when neither a function nor an attached element was found, and in that case the
      // comment is not changed.
      if (commentElement != null) {
        JSDocumentationUtils.createOrUpdateTagsInDocComment(commentElement, tagsToAdd, tagsToUpdate, tagsToRemove);
      }
    }
  }
}
