package com.zallador.app.tn.charting.query.common;

import com.wm.app.tn.profile.Profile;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.profile.ProfileSummary;
import com.wm.data.IData;

/**
 * Abstract implementation for chart output builder, it provides for some useful
 * utility methods. The {@link IChartOutputBuilder#build(BuildInputs)} method is
 * left to subclasses.
 * 
 */
public abstract class AbstractChartOutputBuilder implements IChartOutputBuilder {

    /*
     * (non-Javadoc)
     * 
     * @see com.zallador.app.tn.charting.query.common.IChartOutputBuilder#
     * build(com.zallador.app.tn.charting.query.common.BuildInputs)
     */
    @Override
    public abstract IData build(BuildInputs inputs) throws Exception;

    /**
     * Given a partner's (or profile's) id, this method returns corresponding
     * display name.
     * 
     * @param partnerId
     *            the partner's (profile's) id.
     * @return the partner's (profile's) display name. <br>
     *         <code>null</code> otherwise.
     */
    public String getPartnerName(String partnerId) {
        try {
            if (partnerId == null)
                return null;

            // The summary lookup is tried first; the full profile is loaded only when no summary
            // exists for the id.
            ProfileSummary summ = ProfileStore.getProfileSummary(partnerId);
            if (summ != null)
                return summ.getDisplayName();

            Profile profile = ProfileStore.getProfile(partnerId);
            if (profile == null)
                return null;

            return profile.getDisplayName();
        } catch (Throwable t) {
            // Any failure in the profile store, runtime errors included, yields null, so null
            // means either an unknown partner or a failed lookup.
            return null;
        }
    }
}
