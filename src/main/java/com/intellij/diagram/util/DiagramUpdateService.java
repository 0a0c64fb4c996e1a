/*
 * Builds diagram update queries that wrap the builder's own query so that extra steps run in a
 * fixed order around it. A layout snapshot is taken first. When the query runs, the data model is
 * refreshed, then the wrapped update runs, then the snapshot is restored while new nodes get laid
 * out. The asynchronous path adds one step before the restore: the same query is sent to a
 * separate model builder when the factory supplies one. All of the work is done by the private
 * query wrapper.
 */
package com.intellij.diagram.util;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramBuilderFactory;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.state.DiagramLayoutSnapshot;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.util.Futures;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.uml.utils.DiagramBundle;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Diagram data and layout update is a complicated process that requires executing many steps in particular order.
 * Here we have common algorithms of how diagram update should be implemented in various scenarios.
 */
public class DiagramUpdateService {
  /**
   * Eagerly created singleton; the private constructor keeps getInstance the only way to obtain
   * the service.
   */
  private static final @NotNull DiagramUpdateService INSTANCE = new DiagramUpdateService();

  private DiagramUpdateService() {
  }

  public static @NotNull DiagramUpdateService getInstance() {
    return INSTANCE;
  }


  /**
   * Refreshes whole diagram data model, its graph, and its presentation.
   * The layout snapshot taken before the refresh is restored afterwards, and newly added nodes get laid out.
   *
   * @param builder builder to sync data and layout for
   * @return a pending diagram update query.
   */
  public @NotNull DiagramBuilder.DiagramUpdateQueryParams requestDataModelRefreshPreservingLayout(@NotNull DiagramBuilder builder) {
    // The snapshot is taken here, before any query exists, so it records positions from before the
    // data reload changes the graph.
    final DiagramLayoutSnapshot layoutSnapshot = DiagramLayoutSnapshot.Factory.getInstance().makeSnapshot(builder);
    return requestDataModelRefreshPreservingLayout(builder, layoutSnapshot);
  }

  @SuppressWarnings({"WeakerAccess", "MethodMayBeStatic"})
  public @NotNull DiagramBuilder.DiagramUpdateQueryParams requestDataModelRefreshPreservingLayout(@NotNull DiagramBuilder builder,
                                                                                                  @NotNull DiagramLayoutSnapshot layoutSnapshot) {
    // The wrapper decorates the builder's own query, and data reload and presentation update are
    // set on that inner query; nothing happens until the caller runs the returned object.
    return new MyDiagramUpdateQueryParams(builder, builder.queryUpdate(), layoutSnapshot)
      .withDataReload()
      .withPresentationUpdate()
      ;
  }

  @SuppressWarnings("MethodMayBeStatic")
  public @NotNull CompletableFuture<Void> refreshDataModelUnderProgressAsync(@NotNull DiagramBuilder builder) {
    // The refresh runs as a background task with a progress indicator, which is passed through to
    // refreshDataModelAsync; the returned future completes when that refresh finishes.
    return Futures.runAsyncProgressInBackground(builder.getProject(),
                                                DiagramBundle.message("diagram.build.progress.building.data.model"),
                                                true,
                                                PerformInBackgroundOption.ALWAYS_BACKGROUND,
                                                indicator -> builder.getDataModel().refreshDataModelAsync(indicator));
  }

  private static @NotNull CompletableFuture<Void> updateModelBuilderIfNeededAsync(@NotNull DiagramBuilder builder,
                                                                                  @NotNull DiagramBuilder.DiagramUpdateQueryParams params) {
    // Reference comparison: when the factory returns the same builder, no second update is sent
    // and an already completed future lets the chain continue.
    final DiagramBuilder modelBuilder = DiagramBuilderFactory.getInstance().getModelBuilder(builder);
    if (modelBuilder != builder) {
      // propagate the update to the separate model builder
      return modelBuilder.queryUpdate(params).runAsync();
    }
    else {
      return CompletableFuture.completedFuture(null);
    }
  }

  /**
   * Decorator whose with* methods forward to the delegate but return this, so a chained call keeps
   * the wrapper and its added refresh and restore steps.
   */
  private static final class MyDiagramUpdateQueryParams implements DiagramBuilder.DiagramUpdateQueryParams {
    private final @NotNull DiagramBuilder myBuilder;
    private final @NotNull DiagramBuilder.DiagramUpdateQueryParams myDelegate;
    private final @NotNull DiagramLayoutSnapshot myLayoutSnapshot;

    private MyDiagramUpdateQueryParams(@NotNull DiagramBuilder builder,
                                       @NotNull DiagramBuilder.DiagramUpdateQueryParams delegate,
                                       @NotNull DiagramLayoutSnapshot layoutSnapshot) {
      myBuilder = builder;
      myDelegate = delegate;
      myLayoutSnapshot = layoutSnapshot;
    }

    @Override
    public @NotNull MyDiagramUpdateQueryParams withDataReload() {
      myDelegate.withDataReload();
      return this;
    }

    @Override
    public @NotNull MyDiagramUpdateQueryParams withRelayout() {
      myDelegate.withRelayout();
      return this;
    }

    @Override
    public @NotNull MyDiagramUpdateQueryParams withRelayout(final @NotNull Layouter layouter) {
      myDelegate.withRelayout(layouter);
      return this;
    }

    @Override
    public @NotNull MyDiagramUpdateQueryParams withPresentationUpdate() {
      myDelegate.withPresentationUpdate();
      return this;
    }

    @Override
    public @NotNull MyDiagramUpdateQueryParams withAllNodeSizeUpdate() {
      myDelegate.withAllNodeSizeUpdate();
      return this;
    }

    @Override
    public @NotNull MyDiagramUpdateQueryParams withNodeSizeUpdate(final DiagramNode<?> @NotNull ... nodesForSizeUpdate) {
      myDelegate.withNodeSizeUpdate(nodesForSizeUpdate);
      return this;
    }

    @Override
    public void run() {
      // The data model is refreshed before the delegate runs so the update works on current data;
      // the snapshot is restored last so nodes added by the refresh already exist.
      myBuilder.getDataModel().refreshDataModel();
      myDelegate.run();
      //noinspection unchecked
      myLayoutSnapshot.restoreLayoutingNewNodesAsync(myBuilder);
    }

    @Override
    public @NotNull CompletableFuture<Void> runAsync() {
      // Each stage is composed on the previous future, so it starts only after that future
      // completes. A failure skips the remaining stages and is logged by whenComplete. Only the
      // restore step is scheduled on the event dispatch thread.
      return getInstance()
        .refreshDataModelUnderProgressAsync(myBuilder)
        .thenComposeAsync(__ -> myDelegate.runAsync())
        .thenComposeAsync(__ -> updateModelBuilderIfNeededAsync(myBuilder, this))
        //noinspection unchecked
        .thenComposeAsync(__ -> myLayoutSnapshot.restoreLayoutingNewNodesAsync(myBuilder), Futures.inEdt())
        .whenComplete(Futures.logIfFailed(DiagramUpdateService.class))
        ;
    }

    @Override
    public @NotNull DiagramBuilder.DiagramUpdateQueryParams endQuery() {
      // Returns the delegate's result, so callers of endQuery get the inner query rather than this
      // wrapper.
      return myDelegate.endQuery();
    }

    /**
     * The flag getters and the node and layouter accessors all read the delegate, which holds
     * every setting made through the with* methods.
     */
    @Override
    public boolean doReloadData() {
      return myDelegate.doReloadData();
    }

    @Override
    public boolean doPresentationUpdate() {
      return myDelegate.doPresentationUpdate();
    }

    @Override
    public @NotNull Collection<DiagramNode<?>> getNodesForSizeUpdate() {
      return myDelegate.getNodesForSizeUpdate();
    }

    @Override
    public @Nullable Layouter getLayouter() {
      return myDelegate.getLayouter();
    }
  }
}
