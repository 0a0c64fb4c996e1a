// Stand-in for the host platform's WebBrowserManager: the browsers the IDE knows, one default of each family until set.
package com.intellij.ide.browsers;

import com.intellij.openapi.util.Condition;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WebBrowserManager {
  private static final WebBrowserManager ourInstance = new WebBrowserManager();
  private volatile List<WebBrowser> myBrowsers = new ArrayList<>();

  public WebBrowserManager() {
    for (BrowserFamily family : BrowserFamily.values()) {
      String name = family.name().charAt(0) + family.name().substring(1).toLowerCase();
      myBrowsers.add(createBrowser(UUID.nameUUIDFromBytes(name.getBytes()), family, name, null));
    }
  }

  public static @NotNull WebBrowserManager getInstance() {
    return ourInstance;
  }

  public @NotNull List<WebBrowser> getList() {
    return myBrowsers;
  }

  public void setList(@NotNull List<WebBrowser> browsers) {
    myBrowsers = new ArrayList<>(browsers);
  }

  public @NotNull List<WebBrowser> getBrowsers(@NotNull Condition<? super WebBrowser> condition) {
    List<WebBrowser> result = new ArrayList<>();
    for (WebBrowser browser : myBrowsers) {
      if (condition.value(browser)) result.add(browser);
    }
    return result;
  }

  public @Nullable WebBrowser getFirstBrowserOrNull(@NotNull BrowserFamily family) {
    for (WebBrowser browser : myBrowsers) {
      if (browser.getFamily() == family) return browser;
    }
    return null;
  }

  /** The first browser of the family; a new one of that family (the system's command) if none is set. */
  public @NotNull WebBrowser getFirstBrowser(@NotNull BrowserFamily family) {
    WebBrowser browser = getFirstBrowserOrNull(family);
    return browser != null ? browser : createBrowser(UUID.randomUUID(), family, family.name(), null);
  }

  /** Adds a browser with the executable at the path (null for the system's command of its family). */
  public @NotNull WebBrowser addBrowser(@NotNull UUID id, @NotNull BrowserFamily family, @NotNull String name, @Nullable String path) {
    WebBrowser browser = createBrowser(id, family, name, path);
    List<WebBrowser> browsers = new ArrayList<>(myBrowsers);
    browsers.add(browser);
    myBrowsers = browsers;
    return browser;
  }

  private static WebBrowser createBrowser(UUID id, BrowserFamily family, String name, String path) {
    return new WebBrowser() {
      @Override
      public @NotNull UUID getId() {
        return id;
      }

      @Override
      public @NotNull String getName() {
        return name;
      }

      @Override
      public @NotNull BrowserFamily getFamily() {
        return family;
      }

      @Override
      public @Nullable String getPath() {
        return path;
      }

      @Override
      public String toString() {
        return name;
      }
    };
  }
}
