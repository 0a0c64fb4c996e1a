// Stand-in for the host platform's LanguageExtension: the extensions of an extension point registered for a language
// (by their `language` attribute), looked up for the language and then its base languages.
package com.intellij.lang;

import host.ExtensionDecl;
import host.Registry;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each lookup scans the registered declarations again and keeps no per-language cache, unlike the
 * platform's class, which caches its results on the language.
 */
public class LanguageExtension<T> {
  private final String myName;
  private final @Nullable T myDefaultImplementation;
  private final Map<String, List<T>> myExplicit = new ConcurrentHashMap<>();

  public LanguageExtension(@NotNull String epName) {
    this(epName, null);
  }

  public LanguageExtension(@NotNull String epName, @Nullable T defaultImplementation) {
    myName = epName;
    myDefaultImplementation = defaultImplementation;
  }

  public final @NotNull String getName() {
    return myName;
  }

  @SuppressWarnings("unchecked")
  private @NotNull List<T> forLanguageId(@NotNull String languageId) {
    List<T> result = new ArrayList<>(myExplicit.getOrDefault(languageId, List.of()));
    for (ExtensionDecl decl : Registry.extensionDecls(myName)) {
      String language = decl.getAttributes().get("language");
      if (languageId.equals(language == null ? "" : language)) {
        Object instance = Registry.extensionInstance(decl);
        if (instance != null) result.add((T)extensionOf(instance));
      }
    }
    return result;
  }

  /** A bean with an implementationClass (LanguageExtensionPoint-like) stands for the instance it names. */
  protected @NotNull Object extensionOf(@NotNull Object instance) {
    return instance;
  }

  public T forLanguage(@NotNull Language l) {
    for (Language language = l; language != null; language = language.getBaseLanguage()) {
      List<T> list = forLanguageId(language.getID());
      if (!list.isEmpty()) return list.get(0);
    }
    return myDefaultImplementation;
  }

  public @NotNull List<T> allForLanguage(@NotNull Language l) {
    List<T> result = new ArrayList<>();
    for (Language language = l; language != null; language = language.getBaseLanguage()) {
      result.addAll(forLanguageId(language.getID()));
    }
    return result;
  }

  public @NotNull List<T> allForLanguageOrAny(@NotNull Language l) {
    List<T> result = allForLanguage(l);
    if (l != Language.ANY) result.addAll(forLanguageId(Language.ANY.getID()));
    return result;
  }

  public @Nullable T getDefaultImplementation() {
    return myDefaultImplementation;
  }

  public void addExplicitExtension(@NotNull Language language, @NotNull T extension) {
    myExplicit.computeIfAbsent(language.getID(), k -> new CopyOnWriteArrayList<>()).add(extension);
  }

  public void removeExplicitExtension(@NotNull Language language, @NotNull T extension) {
    List<T> list = myExplicit.get(language.getID());
    if (list != null) list.remove(extension);
  }
}
