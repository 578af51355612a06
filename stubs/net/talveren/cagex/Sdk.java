/* Stand-in for the cagex SDK base class (vendor code that is not served): it keeps its config. */
package net.talveren.cagex;

public abstract class Sdk<C extends Sdk.Config> {
    /** An SDK's configuration. */
    public interface Config {
    }

    protected final C config;

    protected Sdk(C config) {
        this.config = config;
    }
}
