package com.nearme.game.sdk.common.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the SDK's tasks one after another, in the order given, on a background thread. */
public class GCExecutor implements Executor {
    /**
     * A single thread keeps tasks in order; a slow task delays every task queued after it.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Override
    public void execute(Runnable task) {
        worker.execute(task);
    }
}
