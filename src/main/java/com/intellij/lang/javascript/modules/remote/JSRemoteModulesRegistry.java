/*
 * Keeps the IDE's downloaded remote modules by URL in an application service that is saved to
 * jsRemoteModules.xml. Every read and write of the map takes the map's own lock. registerModule
 * publishes a CREATED or MODIFIED event on TOPIC, while loadState replaces the whole map without
 * publishing anything. getModules and getState only see modules that report themselves valid.
 */
package com.intellij.lang.javascript.modules.remote;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.messages.Topic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The downloaded remote modules of the IDE, by URL, kept across sessions; each registration is told on {@link #TOPIC}.
 */
@Service
@State(name = "JSRemoteModulesRegistry", storages = @Storage("jsRemoteModules.xml"))
public final class JSRemoteModulesRegistry implements PersistentStateComponent<JSRemoteModulesRegistry.State> {
  public static final Topic<JSRemoteModulesChangeListener> TOPIC =
    Topic.create("JavaScript remote modules", JSRemoteModulesChangeListener.class);

  private final Map<String, JSRemoteModule> myModules = new LinkedHashMap<>();

  public static @NotNull JSRemoteModulesRegistry getInstance() {
    return ApplicationManager.getApplication().getService(JSRemoteModulesRegistry.class);
  }

  /** Keeps the module under its URL (replacing one of the same URL) and tells the listeners. */
  public void registerModule(@NotNull JSRemoteModule module) {
    JSRemoteModule previous;
    // Only the map update happens under the lock. The event is sent after the lock is released, so
    // listeners do not run while holding it.
    synchronized (myModules) {
      previous = myModules.put(module.getUrl(), module);
    }
    // Whether the event is CREATED or MODIFIED follows from whether the put replaced a module with
    // the same URL.
    JSRemoteModulesEventType type = previous == null ? JSRemoteModulesEventType.CREATED : JSRemoteModulesEventType.MODIFIED;
    // syncPublisher delivers the event to the listeners on the calling thread before
    // registerModule returns.
    ApplicationManager.getApplication().getMessageBus().syncPublisher(TOPIC)
      .onRemoteModuleChanged(new JSRemoteModulesChangeEvent(type, module));
  }

  /** The registered modules whose files are still there. */
  public @NotNull List<JSRemoteModule> getModules() {
    synchronized (myModules) {
      // The list is copied while the lock is held, so callers can iterate it without locking.
      // Modules whose files are gone are filtered out here but remain in the map.
      return myModules.values().stream().filter(JSRemoteModule::isValid).toList();
    }
  }

  @Override
  public @NotNull State getState() {
    State state = new State();
    // Only modules that pass getModules' filter are written, so a module whose files are gone is
    // missing from the next saved state.
    for (JSRemoteModule module : getModules()) {
      JSRemoteModuleState moduleState = JSRemoteModule.toModuleState(module);
      if (moduleState != null) state.myModules.add(moduleState);
    }
    return state;
  }

  @Override
  public void loadState(@NotNull State state) {
    synchronized (myModules) {
      // Loaded modules replace everything registered before.
      myModules.clear();
      for (JSRemoteModuleState moduleState : state.myModules) {
        JSRemoteModule module = JSRemoteModule.fromModuleState(moduleState);
        // States that give no module are skipped. If two states share a URL, the later one wins.
        if (module != null) myModules.put(module.getUrl(), module);
      }
    }
  }

  public static final class State {
    public List<JSRemoteModuleState> myModules = new ArrayList<>();
  }

  /** A module as saved: its URL, the paths of its entry file and root folder, and the URLs it depends on. */
  public static final class JSRemoteModuleState {
    public @Nullable String myUrl;
    public @Nullable String myEntry;
    public @Nullable String myRoot;
    public @NotNull Set<String> myDependencies = new HashSet<>();

    /**
     * A no-argument constructor lets the state serializer create an instance before filling its
     * public fields.
     */
    @SuppressWarnings("unused")
    public JSRemoteModuleState() {
    }

    public JSRemoteModuleState(@NotNull String url, @NotNull String entry, @NotNull String root, @NotNull Set<String> dependencies) {
      myUrl = url;
      myEntry = entry;
      myRoot = root;
      myDependencies = dependencies;
    }

    /**
     * Only the three strings are checked; an empty dependency set still counts as valid.
     */
    public boolean isValid() {
      return myUrl != null && myEntry != null && myRoot != null;
    }
  }
}
