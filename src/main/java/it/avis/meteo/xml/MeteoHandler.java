/*
 * Turns SAX events from the feed into a Meteo. startElement remembers which blood-type element was
 * opened last and characters collects text. endElement stores that text either as the update value
 * or, for a code element, in the field of the remembered blood type. The buffer is emptied at
 * every start and end tag, so only text directly inside the closing element survives. Each parse
 * needs a fresh handler, as MeteoXMLParser provides, because startDocument does not reset
 * mBloodType.
 */
package it.avis.meteo.xml;

import it.avis.util.MyLogger;

import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser XML che prende i dati della meteo del sangue
 *
 */
public class MeteoHandler extends DefaultHandler {
    private static final String TAGNAME = MeteoHandler.class.getName();

    enum BloodType {
        Unknown, Ap, An, Bp, Bn, ABp, ABn, Zp, Zn
    }

    private Meteo mMeteo = new Meteo();

    private StringBuilder mBuilder;

    /**
     * Persists across elements, so a code element is credited to the last blood-type tag seen,
     * even one already closed. It is dropped while this is still Unknown.
     */
    private BloodType mBloodType = BloodType.Unknown;

    public MeteoHandler() {
    }

    public Meteo getMeteo() {
        return mMeteo;
    }

    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        // external entities are never loaded
        return new InputSource(new StringReader(""));
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // SAX may split one text node over several calls, so text is appended rather than
        // assigned.
        mBuilder.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);

        MyLogger.Debug(TAGNAME, "Parsing " + localName + " - " + mBuilder.toString());

        // Relies on localName, which SAX fills only when the parser is namespace aware.
        if (localName.equalsIgnoreCase(MeteoBaseParser.DATA)) {
            this.mMeteo.setData(mBuilder.toString());
        } else if (localName.equalsIgnoreCase(MeteoBaseParser.CODE)) {

            String data = mBuilder.toString();

            // Example: for <bn><code>2</code></bn>, the bn tag sets mBloodType to Bn and the
            // buffer holds 2 when code closes, so setBn runs with 2.
            if (mBloodType == BloodType.Ap) {
                this.mMeteo.setAp(data);
            } else if (mBloodType == BloodType.An) {
                this.mMeteo.setAn(data);
            } else if (mBloodType == BloodType.Bp) {
                this.mMeteo.setBp(data);
            } else if (mBloodType == BloodType.Bn) {
                this.mMeteo.setBn(data);
            } else if (mBloodType == BloodType.ABp) {
                this.mMeteo.setABp(data);
            } else if (mBloodType == BloodType.ABn) {
                this.mMeteo.setABn(data);
            } else if (mBloodType == BloodType.Zp) {
                this.mMeteo.setZp(data);
            } else if (mBloodType == BloodType.Zn) {
                this.mMeteo.setZn(data);
            }
        }

        mBuilder.setLength(0);
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();

        // A new Meteo for each document, so getMeteo returns only what this document supplied.
        mMeteo = new Meteo();

        mBuilder = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, name, attributes);

        // Other elements, such as meteo, update and code, leave mBloodType unchanged.
        if (!localName.equalsIgnoreCase(MeteoBaseParser.DATA)) {
            if (localName.equalsIgnoreCase(MeteoBaseParser.AP)) {
                mBloodType = BloodType.Ap;
            } else if (localName.equalsIgnoreCase(MeteoBaseParser.AN)) {
                mBloodType = BloodType.An;
            } else if (localName.equalsIgnoreCase(MeteoBaseParser.BP)) {
                mBloodType = BloodType.Bp;
            } else if (localName.equalsIgnoreCase(MeteoBaseParser.BN)) {
                mBloodType = BloodType.Bn;
            } else if (localName.equalsIgnoreCase(MeteoBaseParser.ABP)) {
                mBloodType = BloodType.ABp;
            } else if (localName.equalsIgnoreCase(MeteoBaseParser.ABN)) {
                mBloodType = BloodType.ABn;
            } else if (localName.equalsIgnoreCase(MeteoBaseParser.ZP)) {
                mBloodType = BloodType.Zp;
            } else if (localName.equalsIgnoreCase(MeteoBaseParser.ZN)) {
                mBloodType = BloodType.Zn;
            }
        }

        MyLogger.Debug(TAGNAME, "blood type:" + mBloodType);

        mBuilder.setLength(0);
    }
}
