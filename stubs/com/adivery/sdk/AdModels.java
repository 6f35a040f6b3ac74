/* Stand-in for the Adivery SDK's server models: a network's configuration and an ad response. */
package com.adivery.sdk;

import org.json.JSONObject;

public final class AdModels {
  private AdModels() {
  }

  /** Sends a network's load events (such as "fill" and "no_fill") back to the ad server. */
  public interface Reporter {
    void report(String event);
  }

  public static class NetworkConfig {
    private final String name;
    private final JSONObject params;
    private final Reporter reporter;

    public NetworkConfig(String name, JSONObject params, Reporter reporter) {
      this.name = name;
      this.params = params;
      this.reporter = reporter;
    }

    public String getName() {
      return name;
    }

    public JSONObject getParams() {
      return params;
    }

    public Reporter getReporter() {
      return reporter;
    }
  }

  public static class AdResponse {
    private final NetworkConfig[] networks;
    private final Long requestTime;

    public AdResponse(NetworkConfig[] networks, Long requestTime) {
      this.networks = networks;
      this.requestTime = requestTime;
    }

    public NetworkConfig[] getNetworks() {
      return networks;
    }

    public Long getRequestTime() {
      return requestTime;
    }
  }
}
