/*
 * Shared helpers for Polymer-style web components in HTML: tag and attribute name constants, a
 * walk that hands each component-defining tag's naming attribute to a caller, and checks and
 * listings of selector names drawn from a fixed tag set plus the web components index. It also
 * holds a per-project cached test for a polymer.html file. hasPolymerJs stores that answer on the
 * project through IS_POLYMER_PROJECT_KEY and IS_POLYMER_PROJECT_PROVIDER, and the descriptor and
 * tag-name providers use it as their gate.
 */
package com.intellij.webcomponents.util;

import com.intellij.lang.html.HTMLLanguage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.XmlRecursiveElementWalkingVisitor;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.ParameterizedCachedValue;
import com.intellij.psi.util.ParameterizedCachedValueProvider;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.webcomponents.index.WebComponentsIndex;

import gnu.trove.THashSet;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class WebComponentsUtil {
  public static final String ELEMENT = "element";
  public static final String POLYMER_ELEMENT = "polymer-element";
  public static final String DOM_MODULE = "dom-module";
  public static final String TEMPLATE = "template";
  public static final String NAME = "name";
  public static final String EXTENDS = "extends";
  public static final String CONSTRUCTOR = "constructor";
  public static final String DECORATOR = "decorator";
  public static final String SHADOW = "shadow";
  public static final String CONTENT = "content";
  public static final String ID = "id";
  public static final String IF = "if";
  public static final String IS = "is";
  public static final String SELECT = "select";

  public static final String RESET_STYLE_INHERITANCE = "resetstyleinheritance";
  public static final String POLYMER_HTML = "polymer.html";

  /**
   * Fixed names that isPossibleSelector accepts without an index lookup and that getSelectors
   * always includes; being immutable, the set can be handed to callers directly.
   */
  private static final Set<String> myTagNames = ContainerUtil.immutableSet(ELEMENT, POLYMER_ELEMENT, TEMPLATE, DECORATOR, SHADOW, CONTENT);
  public static final Key<ParameterizedCachedValue<Boolean, PsiElement>> IS_POLYMER_PROJECT_KEY = Key.create("is.polymer.project");
  /**
   * Answers true when at least one file named polymer.html lies in the element's CSS completion
   * and resolve scope; the cached answer is dropped whenever the VFS structure changes, such as a
   * file being added, removed or renamed.
   */
  public static final ParameterizedCachedValueProvider<Boolean, PsiElement> IS_POLYMER_PROJECT_PROVIDER =
    element -> {
      Project project = element.getProject();
      GlobalSearchScope scope = CssUtil.getCompletionAndResolvingScopeForElement(element);
      return CachedValueProvider.Result.create(FilenameIndex.getFilesByName(project, POLYMER_HTML, scope).length > 0, VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS);
    };

  /**
   * Walks every tag of the file's HTML tree and passes the name attribute of element and
   * polymer-element tags, or the id attribute of dom-module tags, to the processor. Returns false
   * only when the processor returned false, which also stops the walk; a file with no HTML tree or
   * no matching tags yields true.
   */
  public static boolean processElementTags(PsiFile psiFile, final Processor<? super XmlAttribute> processor) {
    final Ref<Boolean> result = Ref.create(true);

    final PsiFile xmlFile = psiFile.getViewProvider().getPsi(HTMLLanguage.INSTANCE);
    if (xmlFile != null) {
      xmlFile.acceptChildren(new XmlRecursiveElementWalkingVisitor() {

        @Override
        public void visitXmlTag(XmlTag tag) {
          boolean needToGoDeeper = true;

          String tagName = tag.getName();
          // A dom-module tag names its component by id rather than by name.
          boolean polymer10 = DOM_MODULE.equalsIgnoreCase(tagName);
          if (ELEMENT.equalsIgnoreCase(tagName) || POLYMER_ELEMENT.equalsIgnoreCase(tagName) || polymer10) {
            XmlAttribute xmlAttribute =
              polymer10 ? tag.getAttribute(ID) : tag.getAttribute(NAME);
            // A tag with no usable name attribute is skipped but still descended into; a false
            // from the processor stops the walk.
            needToGoDeeper = (xmlAttribute == null || xmlAttribute.getValue() == null) || processor.process(xmlAttribute);
          }

          // Overwritten on every tag, but once false the walk stops, so the last value written is
          // the final result.
          result.set(needToGoDeeper);
          if (needToGoDeeper) {
            super.visitXmlTag(tag);
          }
          else {
            stopWalking();
          }
        }
      });
    }

    return result.get();
  }

  /**
   * True for the fixed tag names, or for any key present in the web components index across the
   * whole project rather than the context's own scope; the index callback returns false after the
   * first hit, so the lookup ends early.
   */
  public static boolean isPossibleSelector(@NotNull String selector, @NotNull PsiElement context) {
    if (myTagNames.contains(selector)) {
      return true;
    }
    final Ref<Boolean> result = Ref.create(false);

    FileBasedIndex.getInstance().
      processValues(WebComponentsIndex.WEB_COMPONENTS_INDEX, selector, null, (FileBasedIndex.ValueProcessor<Void>)
        (file, value) -> {
          result.set(true);
          return false;
        }, GlobalSearchScope.allScope(context.getProject()));
    return result.get();
  }

  @NotNull
  public static Set<String> getSelectors(@NotNull Project project) {
    Collection<String> namesFromIndex = WebComponentsIndex.getNames(project);
    // With an empty index the shared immutable fixed set is returned without copying; otherwise a
    // new unmodifiable union is built on each call.
    return namesFromIndex.isEmpty() ? myTagNames : concatinateToImmutable(myTagNames, namesFromIndex);
  }

  private static Set<String> concatinateToImmutable(@NotNull Collection<String> collection1, @NotNull Collection<String> collection2) {
    // Sized for both inputs so adding never rehashes; a name present in both collections ends up
    // as one entry.
    THashSet<String> result = new THashSet<>(collection1.size() + collection2.size());
    result.addAll(collection1);
    result.addAll(collection2);
    return Collections.unmodifiableSet(result);
  }

  public static boolean hasPolymerJs(@NotNull PsiElement element) {
    Project project = element.getProject();
    CachedValuesManager manager = CachedValuesManager.getManager(project);
    // The cached value lives on the project, so the element only matters when the value is first
    // computed or recomputed after a VFS structure change.
    return manager.getParameterizedCachedValue(project, IS_POLYMER_PROJECT_KEY, IS_POLYMER_PROJECT_PROVIDER, false, element);
  }
}
