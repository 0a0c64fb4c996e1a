/*
 * Collects options for one diagram update in builder style: data reload, relayout with a layouter,
 * presentation update and nodes whose size must be updated. Each with method fails its check once
 * the object is sealed, so options must be set before endQuery, run or runAsync. Both run and
 * runAsync seal first and then apply the options through runUpdate against the DiagramBuilder,
 * runAsync doing so inside a write action and returning a future.
 */
package com.intellij.diagram;

import com.intellij.diagnostic.Checks;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.util.Futures;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Default diagram update query parameters.
 * */
public class DefaultDiagramUpdateQueryParams implements DiagramBuilder.DiagramUpdateQueryParams {
  protected final @NotNull DiagramBuilder myBuilder;
  protected boolean myDoReloadData;
  protected boolean myDoPresentationUpdate;

  /**
   * Null means no relayout was asked for; in the reload path that skips relayout.
   */
  protected @Nullable Layouter myLayouter;

  /**
   * Appended to by both node-size methods, so the same node can appear twice, e.g.
   * withAllNodeSizeUpdate followed by withNodeSizeUpdate(n) lists n twice.
   */
  private final @NotNull List<DiagramNode<?>> myNodesForSizeUpdate;

  /**
   * Set by endQuery; once true, every with method fails its check.
   */
  protected boolean mySealed;

  public DefaultDiagramUpdateQueryParams(@NotNull DiagramBuilder builder) {
    myDoReloadData = false;
    myDoPresentationUpdate = false;
    myNodesForSizeUpdate = new ArrayList<>();
    mySealed = false;

    myBuilder = builder;
  }

  @Override
  public @NotNull DiagramBuilder.DiagramUpdateQueryParams withDataReload() {
    Checks.check(!mySealed);
    myDoReloadData = true;
    return this;
  }

  @Override
  public @NotNull DiagramBuilder.DiagramUpdateQueryParams withRelayout() {
    Checks.check(!mySealed);
    // Reads the layouter chosen in the presentation settings at this call, so a later change to
    // the settings is not picked up.
    myLayouter = myBuilder.getPresentationModel().getSettings().getCurrentLayouter();
    return this;
  }

  @Override
  public @NotNull DiagramBuilder.DiagramUpdateQueryParams withRelayout(@NotNull Layouter layouter) {
    Checks.check(!mySealed);
    myLayouter = layouter;
    return this;
  }

  @Override
  public @NotNull DiagramBuilder.DiagramUpdateQueryParams withPresentationUpdate() {
    Checks.check(!mySealed);
    myDoPresentationUpdate = true;
    return this;
  }

  @Override
  public @NotNull DiagramBuilder.DiagramUpdateQueryParams withAllNodeSizeUpdate() {
    Checks.check(!mySealed);
    // Only nodes the builder holds at this moment are added; nodes that appear later are not.
    ContainerUtil.addAll(myNodesForSizeUpdate, getBuilder().getNodeObjects());
    return this;
  }

  @Override
  public @NotNull DiagramBuilder.DiagramUpdateQueryParams withNodeSizeUpdate(DiagramNode<?> @NotNull ... nodesForSizeUpdate) {
    Checks.check(!mySealed);
    ContainerUtil.addAll(myNodesForSizeUpdate, nodesForSizeUpdate);
    return this;
  }

  protected @NotNull DiagramBuilder getBuilder() {
    return myBuilder;
  }

  @Override
  public boolean doReloadData() {
    return myDoReloadData;
  }

  @Override
  public boolean doPresentationUpdate() {
    return myDoPresentationUpdate;
  }

  @Override
  public @NotNull List<DiagramNode<?>> getNodesForSizeUpdate() {
    // Returns the live list, so changes made by the caller affect these parameters.
    return myNodesForSizeUpdate;
  }

  @Override
  public @Nullable Layouter getLayouter() {
    return myLayouter;
  }

  @Override
  public void run() {
    // Sealing before the update keeps the options from changing while it runs.
    endQuery();
    runUpdate();
  }

  protected void runUpdate() {
    if (doReloadData()) {
      // Reloads data, passing the presentation flag through instead of updating the presentation
      // model separately.
      getBuilder().update(true, doPresentationUpdate());
      // Only whether a layouter was set counts, not which one.
      if (getLayouter() != null) {
        getBuilder().relayout();
      }
    }
    else {
      //view is built by data request, but we need to make sure that it populates with current presentation, hence update is required
      if (doPresentationUpdate()) {
        getBuilder().getPresentationModel().update();
      }
      // Without a reload, relayout happens even when no layouter was set: withPresentationUpdate
      // alone leads to a presentation model update, a view update and a relayout.
      getBuilder().updateView();
      getBuilder().relayout();
    }
  }

  @Override
  public @NotNull CompletableFuture<Void> runAsync() {
    endQuery();
    // Hands runUpdate to Futures.runWriteActionAsync and returns that call's future to the caller.
    return Futures.runWriteActionAsync(this::runUpdate);
  }

  @Override
  public @NotNull DiagramBuilder.DiagramUpdateQueryParams endQuery() {
    // Performs no check, so sealing an already sealed object is harmless.
    mySealed = true;
    return this;
  }
}
