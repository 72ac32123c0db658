/*
 * Row form of SosObject for the SOS table: column indexes matching its (key, data) layout,
 * construction from the stored data text, and a printable dump.
 */
package it.avis.dbase;

import it.avis.dbase.objects.SosObject;

import org.json.JSONException;

public class SosEntry extends SosObject {
	
	public static final int KEY_ID   = 0;
	public static final int KEY_DATA   = 1;

	public SosEntry(String data) throws JSONException 
	{
		super(data);
	}
	
	/**
	 * Rebuilds the entry from the other object's data text, so it can throw JSONException just
	 * like the text constructor.
	 */
	public SosEntry(SosObject objSos) throws JSONException 
	{
		super(objSos.getData());
	}

	@Override
	public String toString()
	{
		return "------------------------\nid: " + getID() + "\ndata: " + getData() + "\n";
	}
}
