/*
 * Builds form-encoded POST requests for a remote donor-data service and returns the raw response
 * body as a String. Each static method fills a fresh map with the shared credentials, an action or
 * tracking fields and the upper-cased fiscal code, then passes it to
 * HttpsConnection.performPostCall. No mutable state is shared, so the methods can be called in any
 * order. The read actions differ only in their "action" value, while setInfoDonatore posts to its
 * own endpoint with a different set of field names.
 */
package it.avis.server;

import it.avis.util.MyLogger;
import it.avis.util.net.HttpsConnection;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Abstract and used only through its static methods, so it is not instantiated directly.
 */
public abstract class GenetrixClient
{

	private static final String USERNAME = "YOUR_USERNAME";
	private static final String PASSWORD = "YOUR_PASSWORD";
	private static final String GET_PIN = "https://data.example/getAppData";
	private static final String PIN_VERIFY = "https://data.example/getAppData";
	private static final String SET_INFO_DONATORE = "https://data.example/setAppData";

	public static String getPin(final String fiscalCode,
                                final String sede)
	{
		final Map<String, String> postData = new HashMap<String, String>();
		postData.put("username", USERNAME);
		postData.put("password", PASSWORD);
		postData.put("action", "pinRequest");
		// fiscalCode must be non-null, or toUpperCase throws here. Input such as "abc123" is sent
		// as "ABC123".
		postData.put("param[cf]", fiscalCode.toUpperCase());
		postData.put("param[id_sede]", sede);
		return HttpsConnection.performPostCall(GET_PIN, postData);
	}


	public static String pinVerify(final String fiscalCode, final String pin)
	{

		final Map<String, String> postData = new HashMap<String, String>();
		postData.put("username", USERNAME);
		postData.put("password", PASSWORD);
		postData.put("action", "pinVerify");
		postData.put("param[cf]", fiscalCode.toUpperCase());
		postData.put("param[pin]", pin);
		return HttpsConnection.performPostCall(PIN_VERIFY, postData);

	}


	public static String getInfoDonazioni(final String fiscalCode, final String pin)
	{
		final Map<String, String> postData = new HashMap<String, String>();
		postData.put("username", USERNAME);
		postData.put("password", PASSWORD);
		postData.put("action", "getInfoDonazioni");
		postData.put("param[cf]", fiscalCode.toUpperCase());
		postData.put("param[pin]", pin);
		// Posts to the GET_PIN endpoint, as getPin does; the server tells the two requests apart
		// only by the "action" field.
		final String response = HttpsConnection.performPostCall(GET_PIN, postData);
		MyLogger.Debug("GenetrixClient", "donazioni:" + response);

		return response;

	}


	public static String getInfoDonatore(final String fiscalCode, final String pin)
	{

		final Map<String, String> postData = new HashMap<String, String>();
		postData.put("username", USERNAME);
		postData.put("password", PASSWORD);
		postData.put("action", "getInfoDonatore");
		postData.put("param[cf]", fiscalCode.toUpperCase());
		postData.put("param[pin]", pin);
		final String response = HttpsConnection.performPostCall(GET_PIN, postData);

		MyLogger.Debug("GenetrixClient", "getInfoDonatore:" + response);

		return response;

	}


	/**
	 * Reads seven string keys from data, and a missing key makes getString throw a JSONException.
	 * The catch below turns that, and a null argument, into a null return instead of an exception.
	 */
	public static String setInfoDonatore(final String fiscalCode, final String pin, JSONObject data)
	{
		String response = null;
		try
		{

			final Map<String, String> postData = new HashMap<String, String>();
			postData.put("utente", USERNAME);
			postData.put("password", PASSWORD);
			postData.put("project_name","raindrop");
			postData.put("client_name","_AVIS_");
			postData.put("track_id", "10011");
			postData.put("dati[CF]", fiscalCode.toUpperCase());
			postData.put("dati[pin]", pin);
			postData.put("dati[Via]", data.getString("via_domicilio"));
			postData.put("dati[Comune]", data.getString("comune_domicilio"));
			postData.put("dati[CAP]", data.getString("cap_domicilio"));
			postData.put("dati[Telefono]", data.getString("telefono"));
			postData.put("dati[Cellulare]", data.getString("cellulare"));
			postData.put("dati[mail]", data.getString("mail"));
			postData.put("dati[pec]", data.getString("mail_pec"));
			// Both block flags are always sent as the fixed value "FALSO", whatever data contains.
			postData.put("dati[Blocco mail]", "FALSO");
			postData.put("dati[Blocco sms]", "FALSO");
			response = HttpsConnection.performPostCall(SET_INFO_DONATORE,
					postData);

			MyLogger.Debug("GenetrixClient", "info donatore:" + response);
		}
		catch (Throwable e)
		{
			// Catches any Throwable, including network failures, and logs it. The method then
			// returns the initial null, so callers must check for null rather than catch.
			MyLogger.Error("GenetrixClient", "Exception while setInfoDonatore",
					e);
		}
		return response;
	}

}
