/*
 * Turns a PSI element into quick documentation by giving it to a JSDocumentationBuilder, which
 * prints through this provider's quick navigate builder; subclasses supply that builder through
 * the constructor. It also gathers a function's same-named siblings as its overloads. Its inner
 * collector renders a list of elements as links, with the current one shown as plain code.
 */
package com.intellij.lang.javascript.documentation;

import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.SmartList;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Quick documentation of JavaScript-like languages: the definition of an element as quick navigation shows it, with what
 * its doc comment says.
 */
public abstract class JSDocumentationProvider implements DocumentationProvider {
  /**
   * Fixed for the provider's life; printers ask for it to render each element's definition.
   */
  private final @NotNull JSQuickNavigateBuilder myQuickNavigateBuilder;

  protected JSDocumentationProvider(@NotNull JSQuickNavigateBuilder quickNavigateBuilder) {
    myQuickNavigateBuilder = quickNavigateBuilder;
  }

  public @NotNull JSQuickNavigateBuilder getQuickNavigateBuilder() {
    return myQuickNavigateBuilder;
  }

  @Override
  public @Nullable String generateDoc(PsiElement element, @Nullable PsiElement originalElement) {
    // With no element there is no documentation; otherwise the original element becomes the
    // builder's context element.
    if (element == null) return null;
    return createDocumentationBuilder(element, originalElement).getDoc();
  }

  /**
   * The builder gets this provider back, so it prints with the same quick navigate builder.
   */
  protected @NotNull JSDocumentationBuilder createDocumentationBuilder(@NotNull PsiElement element, @Nullable PsiElement contextElement) {
    return new JSDocumentationBuilder(element, contextElement, this);
  }

  /**
   * The signatures of the function: the functions of its name declared beside it (TypeScript's overloads stand before
   * their implementation), the function itself among them.
   */
  public @NotNull Collection<? extends JSFunctionItem> getOverloads(@NotNull JSFunctionItem function) {
    List<JSFunctionItem> result = new SmartList<>();
    PsiElement parent = function.getParent();
    String name = function.getName();
    // Without a parent or a name there is nothing to compare with, so only the function itself is
    // returned.
    if (parent == null || name == null) return List.of(function);
    // Every sibling under the parent is checked, before and after the function, so the result
    // keeps source order: for "f(a: string): void; f(a: number): void; f(a) {}" it holds all
    // three, the implementation last.
    for (PsiElement child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSFunctionItem item && Objects.equals(name, item.getName())) {
        result.add(item);
      }
    }
    return result;
  }

  /**
   * Links to the documentation of the given elements: the current one (shown as text, with its suffix) and the others,
   * each under its name and parameter list.
   */
  public class LinkedDocCollector {
    private final @NotNull Pair<PsiElement, String> myCurrent;
    private final @NotNull List<PsiElement> myElements;

    public LinkedDocCollector(@Nullable PsiElement contextElement,
                              @NotNull Pair<PsiElement, String> current,
                              @NotNull List<PsiElement> elements) {
      myCurrent = current;
      myElements = elements;
    }

    public @NotNull String getLinks() {
      StringBuilder result = new StringBuilder();
      for (int i = 0; i < myElements.size(); i++) {
        PsiElement element = myElements.get(i);
        // Entries are separated by a comma and a line break, with none before the first.
        if (i > 0) result.append(", <br> ");
        String label = StringUtil.escapeXmlEntities(getLabel(element));
        // The current element is matched by identity; its suffix is appended as given, without
        // escaping.
        if (element == myCurrent.first) {
          result.append("<code>").append(label).append("</code>").append(myCurrent.second);
        }
        else {
          // Every other element becomes a hyperlink under its escaped label, and its one-based
          // position in the list is passed along.
          JSDocumentationUtils.appendHyperLinkToElement(element, StringUtil.notNullize(getName(element)), result, label, true, false, i + 1);
        }
      }
      return result.toString();
    }

    private static @Nullable String getName(@NotNull PsiElement element) {
      return element instanceof JSFunctionItem function ? function.getName() : null;
    }

    private static @NotNull String getLabel(@NotNull PsiElement element) {
      JSParameterList parameterList = element instanceof JSFunction function ? function.getParameterList() : null;
      // For function add(a, b) the label is "add(a, b)"; an element that is not a JSFunctionItem
      // gets an empty name and shows just "()".
      return StringUtil.notNullize(getName(element)) + (parameterList != null ? parameterList.getText() : "()");
    }
  }
}
