// Stand-in for the host platform's AutoCompletionPolicy: whether a lone completion item is inserted without showing the list.
package com.intellij.codeInsight.lookup;

import org.jetbrains.annotations.NotNull;

public enum AutoCompletionPolicy {
  NEVER_AUTOCOMPLETE, SETTINGS_DEPENDENT, GIVE_CHANCE_TO_OVERWRITE, ALWAYS_AUTOCOMPLETE;

  /** The item, wrapped so that it carries this policy. */
  public @NotNull LookupElement applyPolicy(@NotNull LookupElement element) {
    return new PolicyDecorator(element, this);
  }

  /** A completion item and the policy it was given. */
  public static final class PolicyDecorator extends LookupElementDecorator<LookupElement> {
    private final AutoCompletionPolicy myPolicy;

    PolicyDecorator(@NotNull LookupElement delegate, @NotNull AutoCompletionPolicy policy) {
      super(delegate);
      myPolicy = policy;
    }

    public @NotNull AutoCompletionPolicy getPolicy() {
      return myPolicy;
    }
  }
}
