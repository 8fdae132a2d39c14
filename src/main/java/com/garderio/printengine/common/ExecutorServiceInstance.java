package com.garderio.printengine.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one pool the engine's background work shares. It is unbounded: tasks submit tasks and block
 * on their results, so a fixed number of threads could leave every one of them waiting.
 */
public final class ExecutorServiceInstance {
    private static final ExecutorService executorService = Executors.newCachedThreadPool();

    private ExecutorServiceInstance() {
    }

    public static ExecutorService instance() {
        return executorService;
    }
}
