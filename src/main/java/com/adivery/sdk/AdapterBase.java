/*
 * Keeps one ad network adapter's placements and drives each one through a loader task. After
 * initialize supplies the SDK object, params and active flag, loadPlacement registers a placement
 * once, builds its URL and starts an AdLoader. The loader checks canFetch, subscribes to load
 * events on the callback and calls the subclass's fetchAd. It then creates the ad instance from
 * the response's or the configured network params and attaches fill listeners on the main thread.
 * Loaded ads reach the loader through LoadListener, filtered by network key, and removePlacement
 * or destroyAll destroy the loaders.
 */
package com.adivery.sdk;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdapterBase {
  public static final Marker DEFAULT = new Marker();
  public final String className;
  public final String key;
  /**
   * Each entry pairs a placement ID, its built URL, the network config and its loader task.
   * findPlacement, removePlacement and destroyAll all read this list.
   */
  public final ArrayList<PlacementEntry<Ad>> placements = new ArrayList();
  /**
   * Set by initialize; getParams throws UninitializedPropertyAccessException while this is still
   * null.
   */
  public JSONObject params;
  /**
   * Set by setAdivery or initialize; getAdivery throws while it is null.
   */
  public Adivery2 adivery;
  /**
   * Taken from the SDK object in initialize; getApplication throws while it is null.
   */
  public Application application;
  public boolean active;

  public AdapterBase(final String key, final String className) {
    this.key = key;
    this.className = className;
  }

  /**
   * Throws when superMarker is not null; otherwise it forwards everything to loadPlacement.
   * Example: a mask of 0x300 loads with style 1 and reload true, while a mask of 0 keeps the
   * passed style and reload.
   */
  public static void fetchAdDefaults(AdapterBase adapter, Context context, String placementId, String placementType, AdModels.NetworkConfig network, AdModels.AdResponse response, AdiveryCallback callback, Function0 unifiedCreator, Function2 consumer, int style, boolean reload, int defaultsMask, Object superMarker) throws JSONException {
    if (superMarker != null) {
      throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: createStream");
    } else {
      // Bits in the mask select the default value of the last two arguments
      adapter.loadPlacement(context, placementId, placementType, network, response, callback, unifiedCreator, consumer, (defaultsMask & 0x100) != 0 ? 1 : style, (defaultsMask & 0x200) != 0 ? true : reload);
    }
  }

  /**
   * Searches URLs first and placement IDs second, so a URL match wins even when a later entry has
   * that string as its ID. Returns null if neither matches.
   */
  public final PlacementEntry<Ad> findPlacement(String placementId) {
    for (PlacementEntry<Ad> entry : placements) {
      if (Intrinsics.areEqual(entry.getUrl(), placementId)) {
        return entry;
      }
    }

    for (PlacementEntry<Ad> entry : placements) {
      if (Intrinsics.areEqual(entry.getPlacementId(), placementId)) {
        return entry;
      }
    }

    return null;
  }

  public BannerAd createBanner(BannerSize bannerSize) {
    throw new AdapterNotSupportedException(key + " adapter does not support banner");
  }

  public StaticInterstitialAd createStaticInterstitial() {
    throw new AdapterNotSupportedException(key + " adapter does not support static interstitial");
  }

  public abstract Task<AdModels.AdResponse> fetchAd(Context context, Adivery2 adivery, String placementId, String placementType, AdModels.AdResponse response, int style);

  public abstract String buildUrl(String placementId, AdModels.NetworkConfig network) throws JSONException;

  /**
   * The response is wrapped in a holder shared with the loader. onFetched clears the holder, so
   * later fetches by the same loader pass a null response to fetchAd.
   */
  public final <T extends AdiveryCallback, S> void loadPlacement(Context context, String placementId, String placementType, AdModels.NetworkConfig network, AdModels.AdResponse response, T callback, Function0<? extends UnifiedAdCreator<T>> unifiedCreator, Function2<? super Context, ? super Function0<Unit>, Boolean> consumer, int style, boolean reload) throws JSONException {
    Ref.ObjectRef responseCache = new Ref.ObjectRef();
    responseCache.element = response;
    // A placement that is already registered is ignored, so repeated calls never start a second
    // loader for it.
    if (this.findPlacement(placementId) == null) {
      AdLoader loader = new AdLoader(reload, this, placementId, callback, context, placementType, responseCache, style, unifiedCreator, network, consumer);
      // buildUrl runs before the add; if it throws JSONException, nothing is added and the loader
      // is never started.
      placements.add(new PlacementEntry(placementId, this.buildUrl(placementId, network), network, loader));
      loader.start();
    }

  }

  public boolean canShow(String placementId) {
    return true;
  }

  public final void setAdivery(Adivery2 adivery) {
    this.adivery = adivery;
  }

  /**
   * Must run before getAdivery, getApplication or getParams. onInit runs last, so subclasses see
   * every field already set.
   */
  public final void initialize(Adivery2 adivery, JSONObject params, boolean active) {
    this.setAdivery(adivery);
    this.params = params;
    this.application = adivery.getApplication();
    this.active = active;
    this.onInit();
  }

  public abstract void setConsent(boolean consent);

  public NativeAd createNative() {
    throw new AdapterNotSupportedException(this.key + " adapter does not support native");
  }

  public OpenAppAd createOpenApp() {
    throw new AdapterNotSupportedException(this.key + " adapter does not support openApp");
  }

  public void onFetchFailed(String placementId) {
  }

  public RewardedInterstitialAd createRewardedInterstitial() {
    throw new AdapterNotSupportedException(this.key + " adapter does not support rewarded interstitial");
  }

  /**
   * Matches only on placement ID, unlike findPlacement, and returns silently for an unknown ID.
   * The task is destroyed before its entry leaves the list.
   */
  public final void removePlacement(String placementId) {
    PlacementEntry<Ad> found = null;
    for (PlacementEntry<Ad> entry : placements) {
      if (Intrinsics.areEqual(entry.getPlacementId(), placementId)) {
        found = entry;
        break;
      }
    }

    if (found == null) {
      return;
    }

    found.getTask().destroy();
    placements.remove(found);
  }

  public final Adivery2 getAdivery() {
    Adivery2 adivery = this.adivery;
    if (adivery == null) {
      Intrinsics.throwUninitializedPropertyAccessException("adivery");
    }

    return adivery;
  }

  public boolean canFetch(String placementId) {
    return true;
  }

  public final Application getApplication() {
    Application application = this.application;
    if (application == null) {
      Intrinsics.throwUninitializedPropertyAccessException("application");
    }

    return application;
  }

  public final boolean isActive() {
    return this.active;
  }

  public final String getKey() {
    return this.key;
  }

  public final JSONObject getParams() {
    JSONObject params = this.params;
    if (params == null) {
      Intrinsics.throwUninitializedPropertyAccessException("params");
    }

    return params;
  }

  public abstract void onInit();

  /**
   * Reports whether the class named by className can be loaded, so callers can check for the
   * network's library without using it.
   */
  public boolean isSdkPresent() {
    try {
      Class.forName(this.className);
    } catch (ClassNotFoundException e) {
      return false;
    }

    return true;
  }

  /**
   * Destroys every loader but leaves the entries in the list, so findPlacement still finds them
   * and loadPlacement will not re-register them.
   */
  public final void destroyAll() {
    for (PlacementEntry<Ad> entry : placements) {
      entry.getTask().destroy();
    }

  }

  /**
   * One loader exists per placement. AdTask calls prepare, fetch, show and isConsumable, and this
   * class answers them from the arguments captured at load time.
   */
  public static final class AdLoader extends AdTask {
    public final AdapterBase adapter;
    public final AdiveryCallback callback;
    public final String placementId;
    public final String placementType;
    public final int style;
    public final Function0 unifiedCreator;
    public final AdModels.NetworkConfig network;
    public final Function2 consumer;
    public final Context context;
    public final Ref.ObjectRef responseCache;
    /**
     * Built once per loader, so the same listener object is registered with the callback on every
     * fetch.
     */
    public final Function1 loadListener;

    public AdLoader(boolean reload, AdapterBase adapter, String placementId, AdiveryCallback callback, Context context, String placementType, Ref.ObjectRef responseCache, int style, Function0 unifiedCreator, AdModels.NetworkConfig network, Function2 consumer) {
      super(reload);
      this.adapter = adapter;
      this.placementId = placementId;
      this.callback = callback;
      this.context = context;
      this.placementType = placementType;
      this.responseCache = responseCache;
      this.style = style;
      this.unifiedCreator = unifiedCreator;
      this.network = network;
      this.consumer = consumer;
      this.loadListener = new LoadListener(adapter, this);
    }

    @Override
    public void show(Context context, Function0 action) {
      // Showing is delegated to the consumer given to loadPlacement, together with the action to
      // run.
      this.consumer.invoke(context, action);
    }

    @Override
    public void onShowFailed(String reason) {
      this.callback.onAdShowFailed(reason);
    }

    @Override
    public Task prepare() {
      // Nothing needs preparing, so this completes asynchronously with a no-op.
      return Task.runAsync(() -> {
        AdLoader.noop();
      });
    }

    @Override
    public Task fetch() {
      Task task;
      // When canFetch refuses, the loader is marked failed and a fresh Task is returned without
      // calling fetchAd.
      if (!this.adapter.canFetch(this.placementId)) {
        Logger.INSTANCE.debug("backoff policy blocked ad.");
        this.markFailed();
        task = new Task();
      } else {
        Logger.INSTANCE.info(this.adapter.getKey() + " fetching new ad");
        this.callback.addOnAdLoadListener(this.loadListener);
        AdapterBase owner = this.adapter;
        // onFetched runs asynchronously once fetchAd's task completes, receiving the loader's
        // captured state and the returned response.
        task = owner.fetchAd(this.context, owner.getAdivery(), this.placementId, this.placementType, (AdModels.AdResponse) this.responseCache.element, this.style).thenAcceptAsync(response -> {
          onFetched(responseCache, unifiedCreator, context, network, callback, adapter, this, placementId, response);
        });
      }

      return task;
    }

    @Override
    public boolean isConsumable() {
      Logger.INSTANCE.debug("isConsumable: " + this.getAd());
      boolean consumable;
      // True only when an ad has been set and it reports itself valid.
      if (this.getAd() != null) {
        Ad ad = (Ad) this.getAd();
        if (ad != null && ad.isValid()) {
          consumable = true;
        } else {
          consumable = false;
        }
      } else {
        consumable = false;
      }

      return consumable;
    }

    public static final void onFetched(Ref.ObjectRef responseCache, Function0 unifiedCreator, Context context, AdModels.NetworkConfig network, AdiveryCallback callback, AdapterBase adapter, AdLoader loader, String placementId, AdModels.AdResponse response) {
      // Clearing the cache means any later fetch by this loader calls fetchAd with no response.
      responseCache.element = null;
      // Look for the server-sent entry of this network; its params override the configured ones
      AdModels.NetworkConfig config = null;
      if (response != null) {
        AdModels.NetworkConfig[] networks = response.getNetworks();
        if (networks != null) {
          for (int i = 0; i < networks.length; ++i) {
            AdModels.NetworkConfig candidate = networks[i];
            String name = candidate != null ? candidate.getName() : null;
            if (Intrinsics.areEqual(name, network.getName())) {
              config = candidate;
              break;
            }
          }
        }
      }

      // Example: if the response lists networks A and B and this network is B, B's params are
      // used. With no match or null params, the configured network's params are used.
      JSONObject params = config != null ? config.getParams() : null;
      // A null creator, or a null result from it, leaves instance null, and attachListener then
      // does nothing.
      UnifiedAdCreator creator = (UnifiedAdCreator) unifiedCreator.invoke();
      AdInstance instance = creator != null ? creator.create(context, params == null ? network.getParams() : params, callback, response != null ? response.getRequestTime() : null) : null;
      // The listener is attached on the main thread.
      ThreadUtils.runOnMain(() -> {
        attachListener(instance, network, callback, adapter, loader, placementId);
      });
    }

    public static final void attachListener(AdInstance instance, AdModels.NetworkConfig network, AdiveryCallback callback, AdapterBase adapter, AdLoader loader, String placementId) {
      // onFill only reports. onNoFill reports, tells the callback "<key> load failed: <reason>",
      // marks the loader failed and calls onFetchFailed so subclasses can react.
      if (instance != null) {
        instance.setListener(new AdInstance.AdInstanceListener() {
          @Override
          public void onFill() {
            network.getReporter().report("fill");
          }

          @Override
          public void onNoFill(String reason) {
            network.getReporter().report("no_fill");
            callback.onAdLoadFailed(adapter.getKey() + " load failed: " + reason);
            loader.markFailed();
            adapter.onFetchFailed(placementId);
          }
        });
      }

    }

    public static final void noop() {
    }

    public static final class LoadListener extends Lambda implements Function1 {
      public final AdapterBase adapter;
      public final AdLoader loader;

      public LoadListener(AdapterBase adapter, AdLoader loader) {
        super(1);
        this.adapter = adapter;
        this.loader = loader;
      }

      public final void onAdLoaded(Ad ad) {
        Logger.INSTANCE.debug("OnAdLoaded: " + ad.getNetworkKey());
        // Ads whose network key differs from this adapter's key are ignored, so the loader stores
        // only its own network's ad.
        if (Intrinsics.areEqual(adapter.getKey(), ad.getNetworkKey())) {
          loader.setAd(ad);
        }

      }

      @Override
      public Object invoke(Object p1) {
        // Adapts the Function1 call to onAdLoaded and always returns Unit.
        onAdLoaded((Ad) p1);
        return Unit.INSTANCE;
      }
    }
  }

  public static final class Marker {
    public Marker() {
    }
  }
}
