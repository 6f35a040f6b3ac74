/*
 * Exercises AdapterBase under Robolectric with a TestAdapter that records each fetch, its style
 * and each failure, and a creator lambda that stores the params and request time it receives and
 * always returns one shared Instance. Most tests call initialize first, then load placements
 * through the load helper, which uses a fixed network config and callback. They use await to let
 * background Tasks run and the main looper drain what they post. The assertions pin down which
 * loads reuse a placement, which ads a loader keeps, fill and no-fill reports, removal, teardown,
 * and style masking in fetchAdDefaults.
 */
package com.adivery.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import kotlin.UninitializedPropertyAccessException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdapterBaseTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Collects what the network config's reporter receives, in order; fillNoFillAndRefusedFetch
   * expects "fill" then "no_fill".
   */
  private final List<String> reports = new ArrayList<>();
  /**
   * Params of the adapter's own config, compared by identity with what the creator got, so they
   * can be told apart from params that arrive inside an AdResponse.
   */
  private final JSONObject configured = new JSONObject();
  /**
   * Named "net" like the adapter, so buildUrl turns placement "p1" into "net/p1".
   */
  private final AdModels.NetworkConfig network = new AdModels.NetworkConfig("net", configured, reports::add);
  private final Callback callback = new Callback();
  private final TestAdapter adapter = new TestAdapter();
  /** What the creator was given, and the instance it made. */
  private JSONObject createdWith;
  /**
   * Stays null until some creator runs; onFetched is expected to set it from the response's 42.
   */
  private Long createdAt;
  /**
   * One instance for every creator call, so a test can read whichever listener the adapter last
   * installed on it.
   */
  private final Instance instance = new Instance();

  /** A network adapter as the SDK hands one in. */
  static class TestAdapter extends AdapterBase {
    /**
     * Concurrent collections because await polls them from the test thread while loading goes on
     * in background Tasks.
     */
    final List<String> fetched = new CopyOnWriteArrayList<>();
    final Map<String, Integer> styles = new ConcurrentHashMap<>();
    final List<String> failed = new ArrayList<>();
    /**
     * Returned by canFetch; when false, a load is expected to fail without fetchAd being called.
     */
    boolean allowFetch = true;
    boolean readyOnInit;
    /**
     * When set, each fetch task blocks on this latch until countDown, holding a load in flight.
     */
    CountDownLatch fetchGate;

    TestAdapter() {
      // The second argument is a class name; isSdkPresent is true here because AdapterBase exists,
      // while "no.such.Sdk" gives false in the init test.
      super("net", "com.adivery.sdk.AdapterBase");
    }

    @Override
    public Task<AdModels.AdResponse> fetchAd(Context context, Adivery2 adivery, String placementId,
        String placementType, AdModels.AdResponse response, int style) {
      // Recorded before the task starts, so fetched lists a call even while fetchGate still holds
      // its task.
      fetched.add(placementId);
      styles.put(placementId, style);
      return Task.runAsync(() -> {
        try {
          if (fetchGate != null) {
            fetchGate.await();
          }
        } catch (InterruptedException e) {
          // Restores the interrupt flag, which catching InterruptedException clears.
          Thread.currentThread().interrupt();
        }
      });
    }

    @Override
    public String buildUrl(String placementId, AdModels.NetworkConfig network) {
      // Example: network "net" and placement "p1" give "net/p1", the URL the first test reads back
      // from the stored placement.
      return network.getName() + "/" + placementId;
    }

    @Override
    public void setConsent(boolean consent) {
    }

    @Override
    public void onInit() {
      // True only if initialize set adivery, params, application and active before calling onInit.
      readyOnInit = adivery != null && params != null && application != null && active;
    }

    @Override
    public boolean canFetch(String placementId) {
      return allowFetch;
    }

    @Override
    public void onFetchFailed(String placementId) {
      // Lets fillNoFillAndRefusedFetch check that a no-fill reaches here with its placement id.
      failed.add(placementId);
    }
  }

  static class Callback extends AdiveryCallback {
    Function1<? super Ad, Unit> loadListener;
    String loadFailed;

    @Override
    public void addOnAdLoadListener(Function1<? super Ad, Unit> listener) {
      // Keeps the last listener the loader registered, so tests can feed ads to it directly.
      loadListener = listener;
    }

    @Override
    public void onAdLoadFailed(String reason) {
      // Keeps the last reason; a no-fill is expected to arrive as "net load failed: empty".
      loadFailed = reason;
    }

    @Override
    public void onAdShowFailed(String reason) {
    }
  }

  static class Instance implements AdInstance {
    AdInstanceListener listener;
    boolean onMain;

    @Override
    public void setListener(AdInstanceListener listener) {
      this.listener = listener;
      // Records whether the adapter set the listener on the main looper; the first test expects it
      // did.
      onMain = Looper.myLooper() == Looper.getMainLooper();
    }
  }

  /**
   * Stub ad whose validity and network key the loader checks are varied on.
   */
  static Ad ad(String key, boolean valid) {
    return new Ad() {
      public boolean isValid() {
        return valid;
      }

      public String getNetworkKey() {
        return key;
      }
    };
  }

  private Function0<UnifiedAdCreator<Callback>> creator() {
    // Each call of the Function0 yields a new creator, but all of them write the same fields and
    // return the same instance.
    return () -> (context, params, cb, requestTime) -> {
      createdWith = params;
      createdAt = requestTime;
      return instance;
    };
  }

  private AdTask load(String placementId) throws Exception {
    // Every load uses the "interstitial" type, the shared network and callback, a fresh creator
    // and an action check that always returns true.
    adapter.loadPlacement(app, placementId, "interstitial", network, null, callback, creator(),
        (context, action) -> true, 2, false);
    // Reads the task of the placement found by this id; a later load may have replaced it (see
    // findRemoveAndDestroyAll).
    return adapter.findPlacement(placementId).getTask();
  }

  /** Lets the background tasks run and the main looper take what they post, until done. */
  private static void await(BooleanSupplier done) throws InterruptedException {
    // Up to 500 rounds of 10 ms, about five seconds, idling the main looper each round so posted
    // work runs; the assert after fails the test if done never turned true.
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }
    assertTrue(done.getAsBoolean());
  }

  @Test
  public void loadPlacementFetchesOnceAndKeepsMatchingAds() throws Exception {
    adapter.initialize(new Adivery2(app), new JSONObject(), true);
    AdTask loader = load("p1");
    // The listener is set only after the fetch has run and the instance was created and given its
    // listener on the main looper.
    await(() -> instance.listener != null);
    assertEquals("net/p1", adapter.placements.get(0).getUrl());
    assertEquals(List.of("p1"), adapter.fetched);
    assertSame(configured, createdWith);
    assertTrue(instance.onMain);
    // Neither a repeat of "p1" nor its URL form "net/p1" may add a placement or fetch again.
    load("p1");
    load("net/p1");
    assertEquals(1, adapter.placements.size());
    assertEquals(1, adapter.fetched.size());

    // An ad keyed to another network is ignored: no ad kept and nothing consumable.
    callback.loadListener.invoke(ad("other", true));
    assertNull(loader.getAd());
    assertFalse(loader.isConsumable());
    // A valid ad with the adapter's key makes the loader consumable; a later invalid one with that
    // key makes it not.
    callback.loadListener.invoke(ad("net", true));
    assertTrue(loader.isConsumable());
    callback.loadListener.invoke(ad("net", false));
    assertFalse(loader.isConsumable());

    // Calls onFetched directly with a response whose config array holds null and then a "net"
    // config with its own params; the creator must get those params and 42 as request time, and
    // the cache slot is cleared.
    JSONObject sent = new JSONObject();
    AdModels.AdResponse response = new AdModels.AdResponse(new AdModels.NetworkConfig[] {
        null, new AdModels.NetworkConfig("net", sent, reports::add)}, 42L);
    Ref.ObjectRef<AdModels.AdResponse> cache = new Ref.ObjectRef<>();
    cache.element = response;
    AdapterBase.AdLoader.onFetched(cache, creator(), app, network, callback, adapter,
        (AdapterBase.AdLoader) loader, "p1", response);
    assertSame(sent, createdWith);
    assertEquals(Long.valueOf(42), createdAt);
    assertNull(cache.element);
  }

  @Test
  public void fillNoFillAndRefusedFetch() throws Exception {
    adapter.initialize(new Adivery2(app), new JSONObject(), true);
    AdTask loader = load("p1");
    await(() -> instance.listener != null);
    // A fill reports "fill" without failing the loader.
    instance.listener.onFill();
    assertEquals(List.of("fill"), reports);
    assertFalse(loader.isFailed());
    // A no-fill reports, passes the reason to the callback, fails the loader and calls
    // onFetchFailed with "p1".
    instance.listener.onNoFill("empty");
    assertEquals(List.of("fill", "no_fill"), reports);
    assertEquals("net load failed: empty", callback.loadFailed);
    assertTrue(loader.isFailed());
    assertEquals(List.of("p1"), adapter.failed);

    // With canFetch false the load fails and fetchAd is not called, so fetched still lists only
    // "p1".
    adapter.allowFetch = false;
    AdTask refused = load("p2");
    await(refused::isFailed);
    assertEquals(List.of("p1"), adapter.fetched);
  }

  @Test
  public void findRemoveAndDestroyAll() throws Exception {
    adapter.initialize(new Adivery2(app), new JSONObject(), true);
    // Refusing fetches keeps these two loads from starting fetch work, so only the placement list
    // is in play.
    adapter.allowFetch = false;
    AdTask first = load("net/y");
    AdTask second = load("y");
    // Both loads stay stored, and a lookup by "net/y" returns the task of loading "y", whose URL
    // is "net/y".
    assertSame(second, adapter.findPlacement("net/y").getTask());
    // Removing "net/net/y", the first load's URL, removes nothing; removing "net/y" drops one and
    // leaves the load of "y".
    adapter.removePlacement("net/net/y");
    assertEquals(2, adapter.placements.size());
    adapter.removePlacement("net/y");
    assertEquals(1, adapter.placements.size());
    assertSame(second, adapter.placements.get(0).getTask());
    assertNull(adapter.findPlacement("missing"));

    adapter.allowFetch = true;
    // Holds the "slow" fetch on the gate and calls destroyAll while it is in flight; after
    // release, no listener may have been set on the instance, and the placement list still holds
    // two entries.
    adapter.fetchGate = new CountDownLatch(1);
    load("slow");
    await(() -> adapter.fetched.contains("slow"));
    adapter.destroyAll();
    adapter.fetchGate.countDown();
    Thread.sleep(100);
    ShadowLooper.idleMainLooper();
    assertNull(instance.listener);
    assertEquals(2, adapter.placements.size());
  }

  @Test
  public void initializeSetsStateAndUnsupportedFormatsThrow() {
    // Before initialize, the Kotlin lateinit getters throw instead of returning null.
    assertThrows(UninitializedPropertyAccessException.class, adapter::getAdivery);
    assertThrows(UninitializedPropertyAccessException.class, adapter::getApplication);
    assertThrows(UninitializedPropertyAccessException.class, adapter::getParams);
    JSONObject params = new JSONObject();
    adapter.initialize(new Adivery2(app), params, true);
    assertTrue(adapter.readyOnInit);
    assertSame(app, adapter.getApplication());
    assertSame(params, adapter.getParams());
    assertTrue(adapter.isActive());
    assertTrue(adapter.isSdkPresent());
    // An adapter naming a class that cannot be found reports its SDK absent.
    assertFalse(new AdapterBase("x", "no.such.Sdk") {
      public Task<AdModels.AdResponse> fetchAd(Context c, Adivery2 a, String p, String t, AdModels.AdResponse r, int s) {
        return null;
      }

      public String buildUrl(String p, AdModels.NetworkConfig n) {
        return p;
      }

      public void setConsent(boolean consent) {
      }

      public void onInit() {
      }
    }.isSdkPresent());
    // Every default create method throws AdapterNotSupportedException; the banner message is built
    // from the adapter name.
    assertEquals("net adapter does not support banner",
        assertThrows(AdapterNotSupportedException.class, () -> adapter.createBanner(null)).getMessage());
    assertThrows(AdapterNotSupportedException.class, adapter::createStaticInterstitial);
    assertThrows(AdapterNotSupportedException.class, adapter::createNative);
    assertThrows(AdapterNotSupportedException.class, adapter::createOpenApp);
    assertThrows(AdapterNotSupportedException.class, adapter::createRewardedInterstitial);
  }

  @Test
  public void fetchAdDefaultsMaskAndMarker() throws Exception {
    adapter.initialize(new Adivery2(app), new JSONObject(), true);
    // Style 5 with mask 0 reaches fetchAd unchanged, while mask 0x300 turns it into 1, as the map
    // below expects.
    AdapterBase.fetchAdDefaults(adapter, app, "a", "banner", network, null, callback, creator(),
        (context, action) -> true, 5, false, 0, null);
    AdapterBase.fetchAdDefaults(adapter, app, "b", "banner", network, null, callback, creator(),
        (context, action) -> true, 5, false, 0x300, null);
    await(() -> adapter.styles.size() == 2);
    assertEquals(Map.of("a", 5, "b", 1), adapter.styles);
    // A null action check together with the DEFAULT marker makes fetchAdDefaults throw
    // UnsupportedOperationException.
    assertThrows(UnsupportedOperationException.class, () -> AdapterBase.fetchAdDefaults(adapter, app,
        "c", "banner", network, null, callback, creator(), null, 5, false, 0, AdapterBase.DEFAULT));
  }
}
