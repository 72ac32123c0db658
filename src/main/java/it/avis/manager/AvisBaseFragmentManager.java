/*
 * Maps integer screen ids to new fragment instances through a chain of comparisons, and holds a
 * static map that subclasses use as a shared cache keyed by those ids. The base lookup never reads
 * or writes that map, so each call here builds a new fragment. The AvisFragmentManager subclass
 * checks the map first, handles the Toscana home id itself, and stores whatever it gets. Ids with
 * no branch yield null.
 */
package it.avis.manager;

import it.avis.fragments.AvisFragment;
import it.avis.fragments.donatore.DivDonatoreFragment;
import it.avis.fragments.home.nazionale.HomeNazionaleFragment;
import it.avis.fragments.login.AccessDataAvisFragment;
import it.avis.fragments.login.InfoDonatoreFragment;
import it.avis.fragments.meteo.MeteoFragment;
import it.avis.fragments.meteo.MeteoLegendaFragment;
import it.avis.fragments.news.NewsFragment;
import it.avis.fragments.news.NewsPageFragment;
import it.avis.fragments.organigramma.AssociazioneFragment;
import it.avis.fragments.prenota.PrenotaFragment;
import it.avis.fragments.profilo.ProfiloFragment;
import it.avis.fragments.sedi.SedeFragment;
import it.avis.fragments.sedi.SediCercaFragment;
import it.avis.fragments.sedi.SediFragment;
import it.avis.fragments.sos.SosFragment;
import it.avis.fragments.tessera.TesseraFragment;
import it.avis.fragments.timer.CalcTimerFragment;
import it.avis.fragments.timer.TimerFragment;

import java.util.HashMap;

/**
 * Abstract and made only of static members, so it is used through its static methods rather than
 * through instances.
 */
public abstract class   AvisBaseFragmentManager {

    /**
     * Screen ids, which are also the keys of mFragmentMap. Each must stay distinct: a duplicate
     * value would make the later branch in getFragment unreachable and would share one cache slot.
     */
    public static final int FRAGMENT_HOME_ID                    = 0;
    public static final int FRAGMENT_SEDI_ID                    = 1;
    public static final int FRAGMENT_SEDI_CERCA_ID              = 2;
    public static final int FRAGMENT_SEDE_ID                    = 3;
    public static final int FRAGMENT_PROFILO                    = 4;
    public static final int FRAGMENT_NEWS                       = 5;
    public static final int FRAGMENT_DONATORE                   = 6;
    public static final int FRAGMENT_SOS                        = 7;
    public static final int FRAGMENT_HOME_TOSCANA               = 8;
    public static final int FRAGMENT_PRENOTA                    = 9;
    public static final int FRAGMENT_ASSOCIAZIONE               = 10;
    public static final int FRAGMENT_METEO                      = 11;
    public static final int FRAGMENT_METEO_LEGENDA              = 12;
    public static final int FRAGMENT_NEWS_PAGE_ID               = 13;
    public static final int FRAGMENT_TIMER_ID                   = 14;
    public static final int FRAGMENT_CALC_TIMER_ID              = 15;
    public static final int FRAGMENT_TESSERA_LOGIN              = 16;
    public static final int FRAGMENT_TESSERA                    = 17;
    public static final int FRAGMENT_ACCESS_ERROR               = 18;
    public static final int FRAGMENT_AGGIORNA_INFO              = 19;

    /**
     * Static cache shared by this class and every subclass. It starts empty and is filled only by
     * subclass lookups, so a cached fragment is reused for as long as the class stays loaded. The
     * anonymous subclass adds nothing but a serialVersionUID.
     */
    protected static final HashMap<Integer, AvisFragment> mFragmentMap = new HashMap<Integer, AvisFragment>() {

        private static final long serialVersionUID = 112233445566L;

    };

    /**
     * Builds a fresh fragment for the given id without consulting the cache. FRAGMENT_HOME_TOSCANA
     * and FRAGMENT_ACCESS_ERROR have no branch here, so for them, as for an unknown id such as 42,
     * the result is null.
     */
    public static AvisFragment getFragment(Integer fragmentID) {
        AvisFragment frg = null;

        // Each comparison unboxes the Integer, so a null id throws NullPointerException instead of
        // returning null. Branch order does not matter because the ids are distinct.
        if (fragmentID == FRAGMENT_HOME_ID)
            frg = new HomeNazionaleFragment();
        else if (FRAGMENT_SEDI_ID == fragmentID)
            frg = new SediFragment();
        else if (FRAGMENT_SEDI_CERCA_ID == fragmentID)
            frg = new SediCercaFragment();
        else if (FRAGMENT_SEDE_ID == fragmentID)
            frg = new SedeFragment();
        else if (FRAGMENT_PROFILO == fragmentID)
            frg = new ProfiloFragment();
        else if (FRAGMENT_NEWS == fragmentID)
            frg = new NewsFragment();
        else if (FRAGMENT_DONATORE == fragmentID)
            frg = new DivDonatoreFragment();
        else if (FRAGMENT_SOS == fragmentID)
            frg = new SosFragment();
        else if (FRAGMENT_METEO == fragmentID)
            frg = new MeteoFragment();
        else if (FRAGMENT_METEO_LEGENDA == fragmentID)
            frg = new MeteoLegendaFragment();
        else if (FRAGMENT_NEWS_PAGE_ID == fragmentID)
            frg = new NewsPageFragment();
        else if (FRAGMENT_TIMER_ID == fragmentID)
            frg = new TimerFragment();
        else if (FRAGMENT_CALC_TIMER_ID == fragmentID)
            frg = new CalcTimerFragment();
        else if (FRAGMENT_PRENOTA == fragmentID)
            frg = new PrenotaFragment();
        else if (FRAGMENT_ASSOCIAZIONE == fragmentID)
            frg = new AssociazioneFragment();
        else if (FRAGMENT_TESSERA_LOGIN == fragmentID)
            frg = new AccessDataAvisFragment();
        else if (FRAGMENT_TESSERA == fragmentID)
            frg = new TesseraFragment();
        else if (FRAGMENT_AGGIORNA_INFO == fragmentID)
            frg = new InfoDonatoreFragment();

        // Null when no branch matched, so callers must check it, as AvisFragmentManager does
        // before caching.
        return frg;
    }

}
