/*
 * Abstract source of per-app settings: subclasses return fixed values through the abstract
 * getters. The static flags are global switches, and AvisApplication overwrites two of them at
 * startup from logDebug and enableRadio.
 */
package it.avis.sdk;

import it.avis.util.AVISPresentation;

/**
 * Each apps should extend this class with all the constant hard-coded
 *
 */
public abstract class AvisConstant {
    public static boolean ENABLE_LOGS = true;
    /**
     * AvisApplication does not set this one, so it keeps this default.
     */
    public static boolean ENABLE_LOGS_TO_FILE = false;
    public static boolean ENABLE_RADIO = false;

    public abstract String getGooglePlayLink();
    public abstract boolean isAVISNazionale();
    public abstract String getBundleID();
    public abstract String getTitle();
    public abstract String getNewsRSS();
    public abstract String getMeteoRSS();
    public abstract String getSediCollection();
    public abstract String getEmailHints();
    public abstract String getPreferredSede();
    public abstract String getAppName();
    public abstract boolean logDebug();
    public abstract boolean enableRadio();
    public abstract AVISPresentation getPresentation();

}
