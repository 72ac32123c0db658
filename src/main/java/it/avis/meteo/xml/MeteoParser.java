/*
 * Contract for reading a Meteo from an XML stream; any exception may escape.
 */
package it.avis.meteo.xml;

import java.io.InputStream;

public interface MeteoParser {
    public Meteo parse(InputStream in) throws Exception;
}
