// Stand-in for the host platform's Language: a language by id, with its base language; every instance is registered by id.
package com.intellij.lang;

import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Language extends UserDataHolderBase {
  private static final Map<String, Language> ourRegisteredIDs = new ConcurrentHashMap<>();
  private static final Map<Class<? extends Language>, Language> ourRegisteredLanguages = new ConcurrentHashMap<>();

  public static final Language ANY = new Language("") {
    @Override
    public String toString() {
      return "Language: ANY";
    }
  };

  private final @Nullable Language myBaseLanguage;
  private final String myID;
  private final String[] myMimeTypes;
  private final List<Language> myDialects = new ArrayList<>();

  protected Language(@NotNull String ID) {
    this(ID, new String[0]);
  }

  protected Language(@NotNull String ID, String @NotNull ... mimeTypes) {
    this(null, ID, mimeTypes);
  }

  protected Language(@Nullable Language baseLanguage, @NotNull String ID, String @NotNull ... mimeTypes) {
    myBaseLanguage = baseLanguage;
    myID = ID;
    myMimeTypes = mimeTypes;
    // A second language with a class or ID already in use is ignored here, since putIfAbsent keeps
    // the first; in the platform, registering a second language under an ID already in use is an
    // error.
    ourRegisteredLanguages.putIfAbsent(getClass(), this);
    ourRegisteredIDs.putIfAbsent(ID, this);
    if (baseLanguage != null) baseLanguage.myDialects.add(this);
  }

  public static @NotNull Collection<Language> getRegisteredLanguages() {
    return Collections.unmodifiableCollection(ourRegisteredIDs.values());
  }

  @SuppressWarnings("unchecked")
  public static <T extends Language> T findInstance(@NotNull Class<T> klass) {
    return (T)ourRegisteredLanguages.get(klass);
  }

  public static @Nullable Language findLanguageByID(@Nullable String id) {
    return id == null ? null : ourRegisteredIDs.get(id);
  }

  public static @NotNull Collection<Language> findInstancesByMimeType(@Nullable String mimeType) {
    List<Language> result = new ArrayList<>();
    for (Language language : ourRegisteredIDs.values()) {
      if (Arrays.asList(language.getMimeTypes()).contains(mimeType)) result.add(language);
    }
    return result;
  }

  public @NotNull String getID() {
    return myID;
  }

  public String @NotNull [] getMimeTypes() {
    return myMimeTypes;
  }

  public @NotNull String getDisplayName() {
    return myID;
  }

  public @Nullable Language getBaseLanguage() {
    return myBaseLanguage;
  }

  public @NotNull List<Language> getDialects() {
    return myDialects;
  }

  public void registerDialect(@NotNull Language dialect) {
    if (!myDialects.contains(dialect)) myDialects.add(dialect);
  }

  public void unregisterDialect(@NotNull Language dialect) {
    myDialects.remove(dialect);
  }

  public final boolean is(@Nullable Language another) {
    return this == another;
  }

  public final boolean isKindOf(@NotNull Language another) {
    for (Language l = this; l != null; l = l.getBaseLanguage()) {
      if (l.is(another)) return true;
    }
    return false;
  }

  public final boolean isKindOf(@Nullable String anotherLanguageId) {
    for (Language l = this; l != null; l = l.getBaseLanguage()) {
      if (l.getID().equals(anotherLanguageId)) return true;
    }
    return false;
  }

  public boolean isCaseSensitive() {
    return false;
  }

  public @Nullable LanguageFileType getAssociatedFileType() {
    return FileTypeManager.getInstance().findFileTypeByLanguage(this);
  }

  @Override
  public String toString() {
    return "Language: " + myID;
  }
}
