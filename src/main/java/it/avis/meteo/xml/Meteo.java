/*
 * Holds one text value per blood group and Rh sign, plus the feed's update text, filled by
 * MeteoHandler while it parses. Every field starts as an empty string, so a group missing from the
 * XML reads back as empty rather than null.
 */
package it.avis.meteo.xml;

/**
 * Questo bean contiene lo stato della meteo in base alla tipologia di sangue
 *
 *
 */
public class Meteo {
    private String Ap;
    private String An;
    private String Bp;
    private String Bn;
    private String ABp;
    private String ABn;
    /**
     * Zp and Zn receive the values under the feed's op and on elements, following the tag
     * constants in MeteoBaseParser.
     */
    private String Zp;
    private String Zn;
    /**
     * Text of the update element, stored as read with no date parsing.
     */
    private String data;

    public Meteo() {
        Ap = "";
        An = "";
        Bp = "";
        Bn = "";
        ABp = "";
        ABn = "";
        Zp = "";
        Zn = "";
        data = "";
    }

    public void setABn(String aBn) {
        ABn = aBn;
    }

    public void setABp(String aBp) {
        ABp = aBp;
    }

    public void setAn(String an) {
        An = an;
    }

    public void setAp(String ap) {
        Ap = ap;
    }

    public void setBn(String bn) {
        Bn = bn;
    }

    public void setBp(String bp) {
        Bp = bp;
    }

    public void setZn(String zn) {
        Zn = zn;
    }

    public void setZp(String zp) {
        Zp = zp;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getABn() {
        return ABn;
    }

    public String getABp() {
        return ABp;
    }

    public String getAn() {
        return An;
    }

    public String getAp() {
        return Ap;
    }

    public String getBn() {
        return Bn;
    }

    public String getBp() {
        return Bp;
    }

    public String getData() {
        return data;
    }

    public String getZn() {
        return Zn;
    }

    public String getZp() {
        return Zp;
    }


}
