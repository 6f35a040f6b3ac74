/* Stand-in for the Adivery SDK's record of one placement held by a network adapter. */
package com.adivery.sdk;

public class PlacementEntry<T> {
  private final String placementId;
  private final String url;
  private final AdTask task;

  public PlacementEntry(String placementId, String url, AdModels.NetworkConfig network, AdTask task) {
    this.placementId = placementId;
    this.url = url;
    this.task = task;
  }

  public String getPlacementId() {
    return placementId;
  }

  public String getUrl() {
    return url;
  }

  public AdTask getTask() {
    return task;
  }
}
