package net.talveren.cagex.sdk;

import net.talveren.cagex.Sdk;

/**
 * SDK configured through {@link AtlasSdk.Config}.
 */
public class AtlasSdk extends Sdk<AtlasSdk.Config> {

	/**
	 * The SDK configuration
	 */
	public interface Config extends Sdk.Config {
	}
	
	/**
	 * Takes only AtlasSdk.Config, matching the type argument given to Sdk.
	 */
	public AtlasSdk(Config config) {
		super(config);
	}
}
