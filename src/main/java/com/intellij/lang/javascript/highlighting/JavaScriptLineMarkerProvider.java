/*
 * Supplies four shared handlers that open a chooser of inheritors from a gutter icon or lens:
 * subclasses and implementations of a class, and overriding and implementing members. Each handler
 * pairs a search with a title built from the element's name and the number of results found. The
 * two class handlers share one private class and differ only in their title key.
 */
package com.intellij.lang.javascript.highlighting;

import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSPsiNamedElementBase;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.search.JSClassSearch;
import com.intellij.lang.javascript.search.JSMembersSearch;
import com.intellij.util.Query;

import org.jetbrains.annotations.Nullable;

/**
 * The navigation from a class or member to the classes and members inheriting from it: the inheritors lens and the
 * gutter icons open these.
 */
public final class JavaScriptLineMarkerProvider {
  /**
   * Holds only static handlers, so it is never instantiated.
   */
  private JavaScriptLineMarkerProvider() {
  }

  public static final JSBasicGutterIconNavigationHandler<JSPsiNamedElementBase> ourClassInheritorsNavHandler =
    new ClassInheritorsNavigationHandler("javascript.line.marker.choose.subclass");

  public static final JSBasicGutterIconNavigationHandler<JSPsiNamedElementBase> ourInterfaceImplementationsNavHandler =
    new ClassInheritorsNavigationHandler("javascript.line.marker.choose.implementation");

  public static final JSBasicGutterIconNavigationHandler<JSPsiElementBase> ourOverridingMembersNavHandler =
    new JSBasicGutterIconNavigationHandler<>() {
      @Override
      protected String getTitle(JSPsiElementBase elt, int size) {
        // The title names the member and gives the count of overriding members found, passed in as
        // size.
        return JavaScriptBundle.message("javascript.line.marker.choose.overriding.member", elt.getName(), size);
      }

      @Override
      public @Nullable Query<JSPsiElementBase> search(JSPsiElementBase elt) {
        return JSMembersSearch.searchOverridingMembers(elt, true);
      }
    };

  public static final JSBasicGutterIconNavigationHandler<JSPsiElementBase> ourImplementingMembersNavHandler =
    new JSBasicGutterIconNavigationHandler<>() {
      @Override
      protected String getTitle(JSPsiElementBase elt, int size) {
        // The same title pattern as above, for the members that implement this one.
        return JavaScriptBundle.message("javascript.line.marker.choose.implementing.member", elt.getName(), size);
      }

      @Override
      public @Nullable Query<JSPsiElementBase> search(JSPsiElementBase elt) {
        return JSMembersSearch.searchImplementingMembers(elt, true);
      }
    };

  private static final class ClassInheritorsNavigationHandler extends JSBasicGutterIconNavigationHandler<JSPsiNamedElementBase> {
    private final String myTitleKey;

    private ClassInheritorsNavigationHandler(String titleKey) {
      myTitleKey = titleKey;
    }

    @Override
    protected String getTitle(JSPsiNamedElementBase elt, int size) {
      return JavaScriptBundle.message(myTitleKey, elt.getName(), size);
    }

    @Override
    public @Nullable Query<JSPsiNamedElementBase> search(JSPsiNamedElementBase elt) {
      // A named element that is not a class has no inheritors to show; null here means no search
      // is run at all, rather than an empty result.
      if (!(elt instanceof JSClass)) return null;
      // Each class found is cast back to the handler's element type, so the query's type matches
      // the signature of search.
      return JSClassSearch.searchClassInheritors((JSClass)elt, true).mapping(aClass -> (JSPsiNamedElementBase)aClass);
    }
  }
}
