/* Stand-in for the Adivery SDK's consumer of a task's result. */
package com.adivery.sdk;

public interface ResultConsumer<T> {
  void accept(T result);
}
