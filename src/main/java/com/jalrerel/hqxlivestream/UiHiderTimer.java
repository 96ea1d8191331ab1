/*
 * Schedules a delayed hide of fullscreen UI for each hideable id on one shared scheduler thread,
 * keeping at most one pending future per id in a static map and locking that map for every access
 * in the companion. scheduleHide shows the UI and cancels any earlier hide for the same id. It
 * then schedules a task that first runs after five seconds and repeats every five. The first run
 * that still matches the map entry cancels and removes itself on the main looper, and it hides
 * only when the quick access fragment is active, mode one is on and the hide-UI preference is set.
 */
package com.jalrerel.hqxlivestream;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import control.ControlViewModel;
import app.media.AppPreferences;
import bluetooth.model.MonitorState;
import app.ui.FullscreenHideable;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

public abstract class UiHiderTimer  {

    public static final Companion Companion = new Companion();
    /**
     * Holds the most recently scheduled future across all ids.
     */
    private static ScheduledFuture hideFuture;
    /**
     * Maps hideable id to its pending future.
     */
    private static final HashMap futures = new HashMap();
    private static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    private static final String tag = "UIHiderTimer";

    public static final ScheduledFuture getHideFuture() {
        return hideFuture;
    }

    public static final void setHideFuture(ScheduledFuture future) {
        hideFuture = future;
    }

    public static final HashMap getFutures() {
        return futures;
    }

    public static final ScheduledExecutorService getExecutor() {
        return executor;
    }

    public static final String getTag() {
        return tag;
    }

    public static final class Companion {
        private Companion() {
        }
        public final String getTag() {
            return UiHiderTimer.getTag();
        }

        private static final void hideIfQuickAccess(ControlViewModel viewModel, Context context, FullscreenHideable toHide) {
            ControlViewModel.ActiveFragmentInfo fragmentInfo = viewModel.getActiveFragment().getValue();
            // All three conditions must hold; otherwise the UI stays visible and only a log line
            // is written.
            if(Intrinsics.areEqual(fragmentInfo != null ? fragmentInfo.getTag() : null, "QuickAccessFragment") && MonitorState.Companion.isModeOne() && AppPreferences.isHideUI(context)) {
                toHide.setVisibilityForFullscreen(false);
                viewModel.setUiVisible(false);
            } else {
                Log.i(UiHiderTimer.Companion.getTag(), "Hide not enabled");
            }
        }

        /**
         * Runs on the executor thread; the check, cancel and hide happen on the main looper and
         * only while self is still the pending future for the id, so each hide runs at most once.
         */
        private static final void runHideTask(FullscreenHideable toHide, ControlViewModel viewModel, Context context, ScheduledFuture[] self) {
            new Handler(Looper.getMainLooper()).post(() -> {
                String id = toHide.getHideableId();
                synchronized (getFutures()) {
                    // A run whose future was replaced or removed by a later schedule or cancel
                    // does nothing.
                    if (self[0] == null || getFutures().get(id) != self[0]) {
                        return;
                    }
                    // cancel(false) stops further fixed-delay repeats without interrupting
                    // anything.
                    self[0].cancel(false);
                    getFutures().remove(id);
                }
                // Runs outside the lock, after the map entry is already gone.
                hideIfQuickAccess(viewModel, context, toHide);
            });
        }

        public final void cancelScheduledHide(String key) {
            synchronized (getFutures()) {
                ScheduledFuture future = (ScheduledFuture) getFutures().get(key);
                if (future != null) {
                    // The entry is removed even when no future was found.
                    future.cancel(true);
                }

                getFutures().remove(key);
            }
        }

        public final void scheduleHide(Context context, ControlViewModel viewModel, FullscreenHideable toHide) {
            viewModel.setUiVisible(true);
            cancelScheduledHide(toHide.getHideableId());
            // One-element holder so the task can see its own future, which exists only after
            // scheduling; it is filled under the map lock, so a run that finds it still null
            // returns.
            final ScheduledFuture[] self = new ScheduledFuture[1];
            Runnable runnable = () -> runHideTask(toHide, viewModel, context, self);

            if(!getExecutor().isTerminated()) {
                UiHiderTimer.setHideFuture(UiHiderTimer.getExecutor()
                        .scheduleWithFixedDelay(runnable,
                                5L, 5L, TimeUnit.SECONDS));
                if (UiHiderTimer.getHideFuture() != null) {
                    HashMap futures = UiHiderTimer.getFutures();
                    String id = toHide.getHideableId();
                    ScheduledFuture hideFuture = UiHiderTimer.getHideFuture();
                    synchronized (futures) {
                        self[0] = hideFuture;
                        // Replaces any entry for this id, which the earlier cancelScheduledHide
                        // call already removed.
                        ScheduledFuture it = (ScheduledFuture) futures.put(id, hideFuture);
                    }
                }
            }
        }

    }

}
