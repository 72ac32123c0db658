/*
 * Defines the XML tag names that MeteoHandler compares, ignoring case, against each element's
 * local name. Blood-type tags select which Meteo field the next code element fills.
 */
package it.avis.meteo.xml;

import java.io.InputStream;

public abstract class MeteoBaseParser implements MeteoParser {
    public static final String METEO = "meteo";
    public static final String DATA = "update";
    public static final String AP = "ap";
    public static final String AN = "an";
    public static final String BP = "bp";
    public static final String BN = "bn";
    public static final String ABP = "abp";
    public static final String ABN = "abn";
    public static final String ZP = "op";
    public static final String ZN = "on";
    public static final String CODE = "code";

    protected final InputStream mDataInputStream = null;

    protected MeteoBaseParser() {
    }

}
