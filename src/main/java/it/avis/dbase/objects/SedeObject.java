/*
 * Represents one sede record from the server and breaks its organisation chart into role groups.
 * Whichever constructor is used, the record is held as an org.json document, and parse copies the
 * contact, address, coordinate and link fields out of it as strings. parse then decodes the
 * embedded organigramma text into MemberOrg objects through parseOrganigramma. It files each
 * member into a fixed role list chosen by its role code and into a map keyed by its role title,
 * then builds a list of role titles ordered by rank. Identity, hashing and ordering all use the
 * sede ID.
 */
package it.avis.dbase.objects;

import com.baasbox.android.BaasDocument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object that holds sede objects from server
 */

public class SedeObject extends BaseObject implements Comparable<SedeObject> {

    // Basic fields for SEDE record
    private String	mCellulare;
    private String	mComune;
    private String	mDescrizione;
    private String	mFacebook;
    private String	mFax;
    private String	mGoogle;
    private String	mIndirizzo;
    /**
     * Members grouped by their role title as written in the record. parse fills it, and mRolesList
     * gives its keys in display order.
     */
    private HashMap<String, ArrayList <MemberOrg>> mOrganizarionsMap;
    /**
     * Keys of mOrganizarionsMap sorted by MemberComparator priority, used to show the groups in
     * order.
     */
    private ArrayList<String> mRolesList;

    private String	mLat;
    private String	mLon;
    private String	mMail;
    private String	mOrario;
    private String	mProvincia;
    private String	mRegione;
    private String	mSedeID;

    private String	mTelefono;
    private String	mTipo;
    private String	mTwitter;

    // Sub members
    private ArrayList <MemberOrg> mOrgPresidente;
    private ArrayList <MemberOrg> mOrgVicePresidente;
    private ArrayList <MemberOrg> mOrgTesoriere;
    private ArrayList <MemberOrg> mOrgConsiglio;
    private ArrayList <MemberOrg> mOrgSegretario;

    private String	mWebsite;
    private String	mRemoteID;

    /**
     * Create the structure starting from a server document
     *
     * @param obj
     *            the document with JSON data
     * @param doParse
     *            indicate if parse should be done immediate
     */
    public SedeObject(final BaasDocument obj, final boolean doParse) throws JSONException {

        // Parse the object
        mDocument = new JSONObject(obj.toJson().toString());

        // With doParse false, every field stays null until parse is called, including the member
        // lists and the map.
        if (doParse) {
            parse();
        }

    }  // Constructor

    /**
     * Create the structure starting from another sede object
     *
     * @param obj
     *            the object whose JSON data is reused
     */
    public SedeObject(final SedeObject obj) throws JSONException {

        // Parse the object
        mDocument = obj.mDocument;
        // The JSONObject is shared with the source, and all fields are read again from it.
        parse();

    }  // Constructor

    /**
     * Create the structure starting from JSON text
     *
     * @param document
     *            the JSON data
     */
    public SedeObject(final String document) throws JSONException {

        // Parse the object
        mDocument = new JSONObject(document);
        parse();

    }  // Constructor

    public String getDescrizione() {
        return mDescrizione;
    }  // Getter fields

    public double getLat() {
        // lat is stored as text. An empty value, from a missing or null key, makes parseDouble
        // throw NumberFormatException.
        return Double.parseDouble(mLat);
    }

    public double getLon() {
        return Double.parseDouble(mLon);
    }

    public String getCellulare() {
        return mCellulare;
    }

    public String getComune() {
        return mComune;
    }

    public String getFacebook() {
        return mFacebook;
    }

    public String getFax() {
        return mFax;
    }

    public String getGoogle() {
        return mGoogle;
    }

    public String getIndirizzo() {
        return mIndirizzo;
    }

    public String getMail() {
        return mMail;
    }

    public String getOrario() {
        return mOrario;
    }

    public ArrayList<MemberOrg> getOrgPresidente() {
        return mOrgPresidente;
    }

    public ArrayList<MemberOrg> getOrgVicePresidente() {
        return mOrgVicePresidente;
    }

    public ArrayList<MemberOrg> getOrgTesoriere() {
        return mOrgTesoriere;
    }

    public ArrayList<MemberOrg> getOrgConsiglio() {
        return mOrgConsiglio;
    }

    public ArrayList<MemberOrg> getOrgSegretario() {
        return mOrgSegretario;
    }

    public String getProvincia() {
        return mProvincia;
    }

    public String getRegione() {
        return mRegione;
    }

    public String getTelefono() {
        return mTelefono;
    }

    /**
     * tipo is read through getFloat, so a stored 2 is held as "2.0" and returned here as 2.
     * Fractions are truncated: 2.7 gives 2.
     */
    public int getTipo() { return (int)Double.parseDouble(mTipo); }

    public String getTwitter() {
        return mTwitter;
    }

    public String getWebsite() {
        return mWebsite;
    }

    public String getRemoteID() {
        return mRemoteID;
    }

    /**
     * Reads the useful data from the JSON document
     *
     * @return true on success, false on a JSON error
     */
    @Override
    public boolean parse() {

        // The lists and the map are rebuilt on every call, so running parse again does not
        // duplicate members.
        mOrgConsiglio = new ArrayList<MemberOrg>();
        mOrgPresidente = new ArrayList<MemberOrg>();
        mOrgSegretario = new ArrayList<MemberOrg>();
        mOrgTesoriere = new ArrayList<MemberOrg>();
        mOrgVicePresidente = new ArrayList<MemberOrg>();
        mOrganizarionsMap = new HashMap<String, ArrayList <MemberOrg>>();
        mRolesList = new ArrayList<String>();

        try {
            mDescrizione = getString("descrizione");
            mTipo = getFloat("tipo");
            mRegione = getString("regione");
            mTelefono = getString("telefono");
            mCellulare = getString("cellulare");
            mFax = getString("fax");
            mMail = getString("mail");

            String tempWebsite = getString("website");

            if (tempWebsite.startsWith("www")) {
                mWebsite = "http://" + tempWebsite;
            } else {
                mWebsite = getString("website");
            }
            mFacebook = getString("facebook");
            mGoogle = getString("google");
            mTwitter = getString("twitter");
            mOrario = getString("orario");
            mSedeID = getString("sedeID");
            mLat = getString("lat");
            mLon = getString("long");
            mIndirizzo = getString("indirizzo");
            mComune = getString("comune");
            mProvincia = getString("provincia");
            mRemoteID = getString("remoteID");

            // Parse the members of THE ORGANIZATION
            String orgStr = getString("organigramma");

            // The organigramma field is itself JSON text, holding an object whose "ruolo" array
            // lists the members. It is decoded separately from mDocument.
            ArrayList <MemberOrg> subArray = parseOrganigramma(orgStr);

            // Go trough all organization's subelements
            for (final MemberOrg curr: subArray) {

                // Role codes are matched exactly, with the REG, PRO and LOC variant of each
                // office. Any other code, including an empty one, puts the member in the council
                // list: VIC_PRES_PRO goes to the vice-president list, while vic_pres_pro or an
                // unknown code lands in mOrgConsiglio.
                if (curr.getRoleCode().equals("PRES_REG") || curr.getRoleCode().equals("PRES_PRO") || curr.getRoleCode().equals("PRES_LOC")) {
                    mOrgPresidente.add(curr);
                }
                else if (curr.getRoleCode().equals("VIC_PRES_REG") || curr.getRoleCode().equals("VIC_PRES_PRO") || curr.getRoleCode().equals("VIC_PRES_LOC")) {
                    mOrgVicePresidente.add(curr);
                }
                else if (curr.getRoleCode().equals("TES_REG") || curr.getRoleCode().equals("TES_PRO") || curr.getRoleCode().equals("TES_LOC")) {
                    mOrgTesoriere.add(curr);
                }
                else if (curr.getRoleCode().equals("SEGR_REG") || curr.getRoleCode().equals("SEGR_PRO") || curr.getRoleCode().equals("SEGR_LOC")) {
                    mOrgSegretario.add(curr);
                }
                else {
                    mOrgConsiglio.add(curr);
                }


                // Create a better structure to show it in a nicer way
                ArrayList <MemberOrg> subOrganization = mOrganizarionsMap.get(curr.getRole());

                // The first member with a given role title creates that title's list, and later
                // members with the same title are appended to it. Each member therefore appears
                // once in a fixed list and once in the map.
                if (subOrganization == null) {
                    subOrganization = new ArrayList<MemberOrg>();

                    // Add to map
                    mOrganizarionsMap.put(curr.getRole(), subOrganization);
                }

                // Add the aditional element to the found list
                subOrganization.add(curr);
            }

            // Iterate over key set results
            for (String roleStr : mOrganizarionsMap.keySet()) {
                // HashMap key order is unspecified, so this list gets its order only from the sort
                // below.
                mRolesList.add(roleStr);
            }

            class MemberComparator implements Comparator<String> {
                private Integer getPriority(final String conv) {
                    // Matching is a case-sensitive substring test. "Presidente Regionale" gets 1.
                    // "Vicepresidente" fails the first test because its p is lowercase, so it gets
                    // 2. "Consigliere" gets 4, and anything else, such as "Tesoriere", gets 3.
                    if (conv.contains("Presidente")) {
                        return 1;
                    }
                    else if (conv.contains("Vicepresidente")) {
                        return 2;
                    }
                    else if (conv.contains("Consigliere")) {
                        return 4;
                    }
                    else {
                        return 3;
                    }
                }

                @Override
                public int compare (String str1, String str2) {
                    return Integer.compare(getPriority(str1), getPriority(str2));
                }
            }

            // Ascending priority puts presidents first and councillors last. Collections.sort is
            // stable, so titles with equal priority keep the unspecified HashMap order among
            // themselves.
            Collections.sort(mRolesList, new MemberComparator());

            return true;

        } catch (JSONException e) {
            return false;
        }

    }  // PARSE

    /**
     * Builds the members listed under "ruolo" in the given JSON text
     *
     * @param data
     *            the JSON text of the organigramma
     * @return the members, or null on a JSON error
     */
    public ArrayList<MemberOrg> parseOrganigramma(final String data) {

        ArrayList<MemberOrg> array = new ArrayList<>();

        try {
            // Expects an object whose "ruolo" array holds each member as a string of JSON text,
            // which MemberOrg then parses again.
            JSONArray roles = (new JSONObject(data)).getJSONArray("ruolo");

            // Each entry is text parsed into its own MemberOrg. One malformed entry, or a missing
            // organigramma, gives an empty list.
            for (int i = 0; i < roles.length(); i++) {
                String roleStr = roles.getString(i);
                array.add(new MemberOrg(roleStr));
            }

            return array;
        }
        catch (JSONException e) {
            return new ArrayList<>();
        }

    }  // Parse the organigramma

    public String getID() {
        return mSedeID;
    }

    public String getData() {
        // Returns the full stored document as JSON text, including fields that parse does not
        // read.
        return mDocument.toString();
    }

    @Override
    public int hashCode() {
        // Hashing, equals and compareTo all key on the sede ID, so two records with the same ID
        // act as one sede in sets and maps even if other fields differ. A missing ID reads as "",
        // and all records without one then match.
        return mSedeID.hashCode();
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        SedeObject other = (SedeObject) obj;
        if (!mSedeID.equals(other.mSedeID)) {
            return false;
        }

        return true;

    }

    @Override
    public int compareTo(SedeObject another) {
        return mSedeID.compareTo(another.mSedeID);
    }

    /**
     * Returns the live map built by parse, not a copy. The next parse replaces it.
     */
    public HashMap<String, ArrayList <MemberOrg>> getOrganizarionsMap() {
        return mOrganizarionsMap;
    }

    public ArrayList<String> getRolesList() {
        return mRolesList;
    }

}
