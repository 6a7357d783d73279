/*
 * A process-wide map from MoPub ad id to the ad type that last filled it, shared through one
 * static instance. Both methods synchronize on that instance, so banners on different threads can
 * read and write it.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Records, per MoPub ad id, which ad type last filled it.
 */
public class AdTypeRegistry {
    private static final AdTypeRegistry INSTANCE = new AdTypeRegistry();

    private final Map<String, AdType> adTypes = new HashMap<>();

    public static AdTypeRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized AdType getAdType(String mopubAdId) {
        // Null for an id that was never set.
        return adTypes.get(mopubAdId);
    }

    public synchronized void setAdType(String mopubAdId, AdType adType) {
        adTypes.put(mopubAdId, adType);
    }
}
