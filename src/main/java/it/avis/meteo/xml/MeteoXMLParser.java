/*
 * Parses with a new SAX parser and MeteoHandler on each call. The method is synchronized on the
 * instance, so concurrent calls on one parser run one at a time.
 */
package it.avis.meteo.xml;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class MeteoXMLParser extends MeteoBaseParser {

    public MeteoXMLParser() {}

    @Override
    public synchronized Meteo parse(InputStream in) throws Exception {

        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        SAXParser parser = factory.newSAXParser();
        MeteoHandler handler = new MeteoHandler();
        parser.parse(in, handler);
        return handler.getMeteo();
    }
}
