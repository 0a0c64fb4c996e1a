/*
 * Renders a completion item in two passes. renderElement sets the cheap parts straight from the
 * fields. The renderer from getExpensiveRenderer first runs that cheap pass, then reads the item's
 * PSI to replace the tail with a function's parameter list and to set the type text.
 * applyToBuilder attaches both renderers to a LookupElementBuilder and ranks the result. All state
 * is final and set by the constructor, so a different icon means a new renderer.
 */
package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.codeInsight.lookup.LookupElementRenderer;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeOwner;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

/**
 * Draws a JavaScript completion item: its name, icon and tail text, bold from smart priority up and greyed when it matches only
 * part of what was typed. The expensive renderer adds what needs the item's PSI: a function's parameter list and the return or
 * declared type, with generic types replaced by the substitutor.
 */
public class JSLookupElementRenderer extends LookupElementRenderer<LookupElement> {
  private final @NotNull String myName;
  private final @NotNull JSLookupPriority myPriority;
  private final boolean myPartial;
  private final @Nullable Icon myIcon;
  /**
   * The cheap pass shows this alone; the expensive pass appends it after the parameter list,
   * unless in parameter mode.
   */
  private final @Nullable String myTailText;
  /**
   * When null, types are shown as declared, with no generic arguments applied.
   */
  private final @Nullable JSTypeSubstitutor mySubstitutor;
  /**
   * In parameter mode the tail becomes just the parameter list, myTailText is dropped, and no type
   * text is set.
   */
  private final boolean myParamsOnly;

  public JSLookupElementRenderer(@NotNull String name,
                                 @NotNull JSLookupPriority priority,
                                 boolean partial,
                                 @Nullable Icon icon,
                                 @Nullable String tailText,
                                 @Nullable JSTypeSubstitutor substitutor,
                                 boolean paramsOnly) {
    myName = name;
    myPriority = priority;
    myPartial = partial;
    myIcon = icon;
    myTailText = tailText;
    mySubstitutor = substitutor;
    myParamsOnly = paramsOnly;
  }

  /**
   * No tail text, no substitutor, and full mode rather than parameter mode.
   */
  public JSLookupElementRenderer(@NotNull String name, @NotNull JSLookupPriority priority, boolean partial, @Nullable Icon icon) {
    this(name, priority, partial, icon, null, null, false);
  }

  /** The builder drawn by this renderer (its PSI part drawn lazily), ranked with this renderer's priority. */
  public @NotNull LookupElement applyToBuilder(@NotNull LookupElementBuilder builder) {
    // This renderer is the cheap one, and getExpensiveRenderer makes a fresh inner renderer on
    // each call that reads this renderer's fields.
    return JSCompletionUtil.withJSLookupPriority(builder.withRenderer(this).withExpensiveRenderer(getExpensiveRenderer()), myPriority);
  }

  public @NotNull LookupElement applyToBuilderWithIcon(@NotNull LookupElementBuilder builder, @NotNull Icon icon) {
    // Copies every field but the icon into a new renderer, since the fields are final.
    return new JSLookupElementRenderer(myName, myPriority, myPartial, icon, myTailText, mySubstitutor, myParamsOnly).applyToBuilder(builder);
  }

  @Override
  public void renderElement(LookupElement element, LookupElementPresentation presentation) {
    presentation.setItemText(myName);
    presentation.setIcon(myIcon);
    presentation.setTailText(myTailText);
    // The threshold is SMART_PRIORITY's value, 40. SMART_PRIORITY, LOCAL_SCOPE_MAX_PRIORITY_EXOTIC
    // (50) and MAX_PRIORITY (100) are bold; SMART_MATCHED_PARAMETER_NAME (30) and lower are not.
    presentation.setItemTextBold(myPriority.getPriorityValue() >= JSLookupPriority.SMART_PRIORITY.getPriorityValue());
    presentation.setItemTextGrayed(myPartial);
  }

  public @NotNull LookupElementRenderer<LookupElement> getExpensiveRenderer() {
    return new LookupElementRenderer<>() {
      @Override
      public void renderElement(LookupElement element, LookupElementPresentation presentation) {
        // The cheap pass runs first, so this pass only overrides the tail and adds the type; name,
        // icon, bold and grey stay as set there.
        JSLookupElementRenderer.this.renderElement(element, presentation);
        PsiElement psi = element.getPsiElement();
        JSType type;
        if (psi instanceof JSFunction function) {
          // In parameter mode the parameters are what gets inserted, so they are the tail; otherwise they come before "{...}".
          String parameters = "(" + getParametersText(function) + ")";
          presentation.setTailText(myParamsOnly ? parameters : parameters + (myTailText != null ? myTailText : ""));
          // A function for which isSetProperty holds gets no type text, because its type is left
          // null.
          type = function.isSetProperty() ? null : function.getReturnType();
        }
        else {
          // Without PSI, or with PSI that is neither a function nor a JSTypeOwner, the type is
          // null, and getTypeText turns that into null type text.
          type = psi instanceof JSTypeOwner ? ((JSTypeOwner)psi).getJSType() : null;
        }
        if (!myParamsOnly) {
          presentation.setTypeText(getTypeText(type));
        }
      }
    };
  }

  private @NotNull String getParametersText(@NotNull JSFunction function) {
    StringBuilder text = new StringBuilder();
    for (JSParameterListElement parameter : function.getParameters()) {
      if (!text.isEmpty()) text.append(", ");
      // For example, an optional x whose type text is T gives "x?: T", while a rest parameter args
      // gives "...args" with no "?", even if it is optional.
      text.append(parameter.isRest() ? "..." : "").append(parameter.getName());
      if (parameter.isOptional() && !parameter.isRest()) text.append("?");
      String typeText = getTypeText(parameter.getJSType());
      // A parameter with no type shows only its name.
      if (typeText != null) text.append(": ").append(typeText);
    }
    return text.toString();
  }

  private @Nullable String getTypeText(@Nullable JSType type) {
    if (type == null) return null;
    // Generic arguments are replaced before the text is taken, so a substituted type shows its
    // concrete arguments.
    return (mySubstitutor != null ? JSTypeUtils.applyGenericArguments(type, mySubstitutor) : type).getTypeText();
  }
}
