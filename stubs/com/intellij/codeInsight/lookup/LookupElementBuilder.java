// Stand-in for the host platform's LookupElementBuilder: an immutable completion item built from a string.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertHandler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LookupElementBuilder extends LookupElement {
  private final String myLookupString;
  private final InsertHandler<LookupElement> myInsertHandler;

  private final javax.swing.Icon myIcon;
  private final String myPresentableText;
  private final Object myObject;
  private boolean myBold;
  private LookupElementRenderer<LookupElement> myRenderer;
  private LookupElementRenderer<LookupElement> myExpensiveRenderer;
  /**
   * Starts empty and nothing here reads it, so withLookupString adds no way to match the item; the
   * platform starts with the main lookup string and matches typed text against every one.
   */
  private java.util.Set<String> myAllLookupStrings = java.util.Set.of();
  private String myTypeText;

  private LookupElementBuilder(@NotNull String lookupString, @Nullable InsertHandler<LookupElement> insertHandler) {
    this(lookupString, insertHandler, null, null);
  }

  private LookupElementBuilder(@NotNull String lookupString, @Nullable InsertHandler<LookupElement> insertHandler,
                               @Nullable javax.swing.Icon icon, @Nullable String presentableText) {
    this(lookupString, insertHandler, icon, presentableText, lookupString);
  }

  private LookupElementBuilder(@NotNull String lookupString, @Nullable InsertHandler<LookupElement> insertHandler,
                               @Nullable javax.swing.Icon icon, @Nullable String presentableText, @NotNull Object object) {
    myObject = object;
    myLookupString = lookupString;
    myInsertHandler = insertHandler;
    myIcon = icon;
    myPresentableText = presentableText;
  }

  public static @NotNull LookupElementBuilder create(@NotNull String lookupString) {
    return new LookupElementBuilder(lookupString, null);
  }

  /** An item for the object, looked up by its toString(). */
  public static @NotNull LookupElementBuilder create(@NotNull Object lookupObject) {
    return create(lookupObject, lookupObject.toString());
  }

  public static @NotNull LookupElementBuilder create(@NotNull Object lookupObject, @NotNull String lookupString) {
    return new LookupElementBuilder(lookupString, null, null, null, lookupObject);
  }

  @Override
  public @NotNull Object getObject() {
    return myObject;
  }

  @Override
  public @NotNull String getLookupString() {
    return myLookupString;
  }

  public @NotNull LookupElementBuilder withInsertHandler(@Nullable InsertHandler<LookupElement> insertHandler) {
    return withBold(new LookupElementBuilder(myLookupString, insertHandler, myIcon, myPresentableText, myObject), myBold);
  }

  public @NotNull LookupElement withAutoCompletionPolicy(@NotNull AutoCompletionPolicy policy) {
    return policy.applyPolicy(this);
  }

  /** The item standing for the given element: its object becomes the element. */
  public @NotNull LookupElementBuilder withPsiElement(@Nullable com.intellij.psi.PsiElement element) {
    // Here getObject then returns the element; the platform keeps the object and only records the
    // element for getPsiElement.
    return withBold(new LookupElementBuilder(myLookupString, myInsertHandler, myIcon, myPresentableText, element != null ? element : myObject), myBold);
  }

  public @NotNull LookupElementBuilder withIcon(@Nullable javax.swing.Icon icon) {
    return withBold(new LookupElementBuilder(myLookupString, myInsertHandler, icon, myPresentableText, myObject), myBold);
  }

  public @NotNull LookupElementBuilder withPresentableText(@NotNull String presentableText) {
    return withBold(new LookupElementBuilder(myLookupString, myInsertHandler, myIcon, presentableText, myObject), myBold);
  }

  /** The item with its text shown in bold or plain. */
  public @NotNull LookupElementBuilder withBoldness(boolean bold) {
    return withBold(new LookupElementBuilder(myLookupString, myInsertHandler, myIcon, myPresentableText, myObject), bold);
  }

  private @NotNull LookupElementBuilder withBold(@NotNull LookupElementBuilder builder, boolean bold) {
    builder.myBold = bold;
    builder.myRenderer = myRenderer;
    builder.myExpensiveRenderer = myExpensiveRenderer;
    builder.myAllLookupStrings = myAllLookupStrings;
    builder.myTypeText = myTypeText;
    return builder;
  }

  /** The item with a text shown at its right (its type). */
  public @NotNull LookupElementBuilder withTypeText(@Nullable String typeText) {
    LookupElementBuilder builder = withBold(new LookupElementBuilder(myLookupString, myInsertHandler, myIcon, myPresentableText, myObject), myBold);
    builder.myTypeText = typeText;
    return builder;
  }

  /** The type text; grayed only changes how it is drawn. */
  public @NotNull LookupElementBuilder withTypeText(@Nullable String typeText, boolean grayed) {
    // Here grayed is ignored, while the platform keeps it for drawing.
    return withTypeText(typeText);
  }

  /** The item drawn by the renderer instead of its texts and icon. */
  public @NotNull LookupElementBuilder withRenderer(@Nullable LookupElementRenderer<LookupElement> renderer) {
    LookupElementBuilder builder = withBold(new LookupElementBuilder(myLookupString, myInsertHandler, myIcon, myPresentableText, myObject), myBold);
    builder.myRenderer = renderer;
    return builder;
  }

  /** The item drawn later, once more, by the renderer that reads its PSI; here right after the plain rendering. */
  public @NotNull LookupElementBuilder withExpensiveRenderer(@Nullable LookupElementRenderer<LookupElement> renderer) {
    LookupElementBuilder builder = withBold(new LookupElementBuilder(myLookupString, myInsertHandler, myIcon, myPresentableText, myObject), myBold);
    builder.myExpensiveRenderer = renderer;
    return builder;
  }

  /** The item found by one more string as well as its own. */
  public @NotNull LookupElementBuilder withLookupString(@NotNull String lookupString) {
    LookupElementBuilder builder = withBold(new LookupElementBuilder(myLookupString, myInsertHandler, myIcon, myPresentableText, myObject), myBold);
    java.util.Set<String> strings = new java.util.LinkedHashSet<>(myAllLookupStrings);
    strings.add(lookupString);
    builder.myAllLookupStrings = strings;
    return builder;
  }

  @Override
  public void renderElement(@NotNull LookupElementPresentation presentation) {
    if (myRenderer != null) {
      myRenderer.renderElement(this, presentation);
      // The expensive renderer runs only when a plain renderer is set; the platform runs it after
      // any rendering.
      if (myExpensiveRenderer != null) myExpensiveRenderer.renderElement(this, presentation);
      return;
    }
    presentation.setItemText(myPresentableText != null ? myPresentableText : myLookupString);
    presentation.setIcon(myIcon);
    presentation.setItemTextBold(myBold);
    presentation.setTypeText(myTypeText);
  }

  public @Nullable InsertHandler<LookupElement> getInsertHandler() {
    return myInsertHandler;
  }
}
