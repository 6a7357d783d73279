/*
 * Reads the user's personal-info consent from the MoPub SDK without failing when the SDK has no
 * manager yet.
 */
package unnamed;

import android.content.Context;

import com.mopub.common.MoPub;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.privacy.PersonalInfoManager;

public class ConsentHelper {

    /**
     * The consent status held by the MoPub SDK's personal information manager, UNKNOWN when the
     * SDK has none.
     */
    public static ConsentStatus getConsentStatus(Context context) {
        PersonalInfoManager manager = MoPub.getPersonalInformationManager();
        // A null manager gives UNKNOWN rather than a null result.
        return manager == null ? ConsentStatus.UNKNOWN : manager.getPersonalInfoConsentStatus();
    }
}
