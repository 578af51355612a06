/* Stand-in for Play Games Services' PlayerGameEvent (a sign-in service, not served as a jar). */
package com.google.android.gms.games.playergameevent;

import java.util.ArrayList;
import java.util.List;

public final class PlayerGameEvent {
    private final String mName;
    private final List<String> mProperties;

    private PlayerGameEvent(String name, List<String> properties) {
        mName = name;
        mProperties = properties;
    }

    /** The name and its typed properties, for example {@code stage[score:long=12]}. */
    @Override
    public String toString() {
        return mName + mProperties;
    }

    public static final class Builder {
        private final String mName;
        private final List<String> mProperties = new ArrayList<>();

        public Builder(String name) {
            mName = name;
        }

        private Builder add(String key, String type, Object value) {
            mProperties.add(key + ":" + type + "=" + value);
            return this;
        }

        public Builder addProperty(String key, boolean value) {
            return add(key, "boolean", value);
        }

        public Builder addProperty(String key, long value) {
            return add(key, "long", value);
        }

        public Builder addProperty(String key, double value) {
            return add(key, "double", value);
        }

        public Builder addProperty(String key, String value) {
            return add(key, "string", value);
        }

        public PlayerGameEvent build() {
            return new PlayerGameEvent(mName, new ArrayList<>(mProperties));
        }
    }
}
