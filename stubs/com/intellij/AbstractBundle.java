// Stand-in for the host platform's AbstractBundle: texts from messages/<Name>.properties through ResourceBundle and
// MessageFormat; a key the properties file lacks (or a missing file) gives the key itself.
package com.intellij;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.function.Supplier;

/**
 * Loads the bundle once, on first use, and keeps the result, a missing bundle included.
 * getMessage, messageOrNull, messageOrDefault and containsKey all read that cached bundle. The
 * static helpers load a bundle afresh on each call.
 */
public class AbstractBundle {
  private final @NotNull String myPathToBundle;
  private final @NotNull ClassLoader myClassLoader;
  private volatile ResourceBundle myBundle;
  private volatile boolean myLoaded;

  public AbstractBundle(@NotNull String pathToBundle) {
    this(AbstractBundle.class, pathToBundle);
  }

  public AbstractBundle(@NotNull Class<?> bundleClass, @NotNull String pathToBundle) {
    myPathToBundle = pathToBundle;
    ClassLoader loader = bundleClass.getClassLoader();
    myClassLoader = loader != null ? loader : ClassLoader.getSystemClassLoader();
  }

  public @Nullable ResourceBundle getResourceBundle() {
    if (!myLoaded) {
      myBundle = load(myPathToBundle, myClassLoader);
      myLoaded = true;
    }
    return myBundle;
  }

  private static @Nullable ResourceBundle load(@NotNull String path, @NotNull ClassLoader loader) {
    try {
      // Always asks for Locale.ROOT, so localized properties files next to the base file are never
      // chosen, unlike the host, which picks texts for the current locale.
      return ResourceBundle.getBundle(path.replace('/', '.'), Locale.ROOT, loader);
    }
    catch (MissingResourceException e) {
      return null;
    }
  }

  public @NotNull String getMessage(@NotNull String key, Object @NotNull ... params) {
    return message(getResourceBundle(), key, params);
  }

  public @NotNull Supplier<String> getLazyMessage(@NotNull String key, Object @NotNull ... params) {
    return () -> getMessage(key, params);
  }

  public @Nullable String messageOrNull(@NotNull String key, Object @NotNull ... params) {
    ResourceBundle bundle = getResourceBundle();
    return bundle != null && bundle.containsKey(key) ? format(bundle.getString(key), params) : null;
  }

  public String messageOrDefault(@NotNull String key, @Nullable String defaultValue, Object @NotNull ... params) {
    String message = messageOrNull(key, params);
    return message != null ? message : defaultValue == null ? null : format(defaultValue, params);
  }

  public boolean containsKey(@NotNull String key) {
    ResourceBundle bundle = getResourceBundle();
    return bundle != null && bundle.containsKey(key);
  }

  public static @NotNull String message(@Nullable ResourceBundle bundle, @NotNull String key, Object @NotNull ... params) {
    if (bundle == null || !bundle.containsKey(key)) return key;
    return format(bundle.getString(key), params);
  }

  public static @Nullable String messageOrDefault(@Nullable ResourceBundle bundle, @NotNull String key, @Nullable String defaultValue,
                                                  Object @NotNull ... params) {
    if (bundle == null || !bundle.containsKey(key)) return defaultValue == null ? null : format(defaultValue, params);
    return format(bundle.getString(key), params);
  }

  public static @NotNull ResourceBundle getResourceBundle(@NotNull String pathToBundle, @NotNull ClassLoader loader) {
    ResourceBundle bundle = load(pathToBundle, loader);
    if (bundle == null) throw new MissingResourceException("no bundle " + pathToBundle, pathToBundle, "");
    return bundle;
  }

  private static @NotNull String format(@NotNull String value, Object @NotNull ... params) {
    return params.length == 0 && !value.contains("''") ? value : new MessageFormat(value, Locale.ROOT).format(params);
  }
}
