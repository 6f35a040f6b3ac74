/* Stand-in for the Adivery SDK's asynchronous task: its work runs on a background thread, and
 * its result is handed on to the consumers chained after it. */
package com.adivery.sdk;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Task<T> {
  private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
  private final CompletableFuture<T> future;

  /** A task with no work of its own, which never completes. */
  public Task() {
    this(new CompletableFuture<>());
  }

  private Task(CompletableFuture<T> future) {
    this.future = future;
  }

  /** Runs the work in the background; the task's result is null. */
  public static <T> Task<T> runAsync(Runnable work) {
    return new Task<>(CompletableFuture.supplyAsync(() -> {
      work.run();
      return null;
    }, EXECUTOR));
  }

  /** Hands this task's result to the consumer in the background once this task completes. */
  public Task<Void> thenAcceptAsync(ResultConsumer<T> consumer) {
    return new Task<>(future.thenAcceptAsync(consumer::accept, EXECUTOR));
  }

  /** Stops the task: what has not run yet, and what is chained after it, never runs. */
  public void destroy() {
    future.cancel(true);
  }
}
