package com.garderio.printengine.common;

/**
 * A Runnable that carries the object it works on.
 *
 * @param <T> the type of the target
 */
public abstract class MyRunnable<T> implements Runnable {
    private final T target;

    public MyRunnable(T target) {
        this.target = target;
    }

    public T getTarget() {
        return target;
    }
}
