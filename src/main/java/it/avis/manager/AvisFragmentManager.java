package it.avis.manager;

import it.avis.fragments.AvisFragment;
import it.avis.fragments.home.toscana.HomeToscanaFragment;

/**
 * This class uses a HashMap as a window cache; firstly the window is searched
 * in the HashMap, if it is not found, the window is created and added to it.<br>
 *
 */
public abstract class AvisFragmentManager extends AvisBaseFragmentManager {

    /**
     * Returns the cached instance, creating and caching it on first request. Null results are not
     * cached, so unknown IDs are retried on every call.
     */
    public static AvisFragment getFragment(Integer fragmentID) {
        AvisFragment frg = mFragmentMap.get(fragmentID);
        if (null != frg)
            return frg;

        // Home Toscana is created only here, never by the base class.
        if (FRAGMENT_HOME_TOSCANA == fragmentID) {
            frg = new HomeToscanaFragment();
        } else {
            frg = AvisBaseFragmentManager.getFragment(fragmentID);
            if (null == frg)
                return null;

        }

        mFragmentMap.put(fragmentID, frg);
        return frg;
    }

}
