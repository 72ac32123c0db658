package it.avis.server;

import org.json.JSONObject;

/**
 * Event holding a fiscal code, a PIN and a JSONObject of data fields.
 */
public class SetInfoDonatore implements AVISEvent {

    public String fiscalCode;
    public String pin;
    public JSONObject data;
}
