/*
 * Holds one member of an organisation chart, built from JSON text. The constructor parses the text
 * and at once copies the member's personal, role and contact fields into strings, which the
 * getters then return unchanged.
 */
package it.avis.dbase.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberOrg extends BaseObject {

    // Infos
    private String mName;
    private String mSurname;

    // Contacts
    private String mMail;
    private String mSMS;

    // Current assignation
    private String mRole;
    private String mRoleCode;
    private String mRoleExpireDate;

    public MemberOrg(final String document) throws JSONException {

        // Parse the object
        mDocument = new JSONObject(document);

        // The boolean result is dropped. If a JSON error stops parse, the fields read before it
        // keep their values and the rest stay null.
        parse();
    }

    @Override
    public boolean parse() {
        try {

            mName = getString("nome");
            mSurname = getString("cognome");
            mRole = getString("carica");
            // SedeObject sorts members into the president, vice-president, treasurer, secretary or
            // council lists by this code.
            mRoleCode = getString("carica_code");
            mRoleExpireDate = getString("data_scadenza");

            mMail = getString("mail");
            mSMS = getString("cellulare");

            return true;
        }
        catch (JSONException e) {
            return false;
        }
    }

    public String getMail() {
        return mMail;
    }

    public String getName() {
        return mName;
    }

    public String getRole() {
        return mRole;
    }

    public String getRoleCode() {
        return mRoleCode;
    }

    public String getRoleExpireDate() {
        return mRoleExpireDate;
    }

    public String getSMS() {
        return mSMS;
    }

    public String getSurname() {
        return mSurname;
    }

}
