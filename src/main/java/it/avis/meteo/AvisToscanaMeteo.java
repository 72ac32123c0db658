/*
 * Downloads the blood-stock XML feed over HTTPS and turns it into a Meteo through the inherited
 * SAX parse. The static update method is the entry point: it builds a fresh instance and calls
 * getMeteo. That request is blocking, so the calling thread waits until the whole response has
 * been read and parsed.
 */
package it.avis.meteo;

import android.content.Context;

import it.avis.meteo.xml.Meteo;
import it.avis.meteo.xml.MeteoXMLParser;
import it.avis.util.MyLogger;


import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AvisToscanaMeteo extends MeteoXMLParser {

    private static final String TAGNAME = AvisToscanaMeteo.class.getName();

    private Context mContext;

    /**
     * Returns null when download or parsing fails, because getMeteo swallows every error.
     */
    public static Meteo update() {
        MyLogger.Debug(TAGNAME, "Start update");
        AvisToscanaMeteo call = new AvisToscanaMeteo();
        Meteo meteo = call.getMeteo();
        MyLogger.Debug(TAGNAME, "End update");
        return meteo;
    }

    /**
     * Private, so instances come only from update.
     */
    private AvisToscanaMeteo() {
    }

    private static class DefaultTrustManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {}

        @Override
        public void checkServerTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {}

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }

    }

    public Meteo getMeteo() {
        final String meteo_url = "https://web2.e.toscana.it/crs/meteo/meteo.xml";
        String message = null;
        Meteo meteo = null;

        try {

            MyLogger.Error(TAGNAME, "Start parse()");


            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(meteo_url)
                    .build();

            // execute() is synchronous, and the whole body is read into one string before any
            // parsing starts.
            Response response = client.newCall(request).execute();
            message = response.body().string();
            MyLogger.Debug(TAGNAME, "message "+message);

            // The text is turned back into bytes so the SAX parser can read it as a stream.
            meteo = parse(new ByteArrayInputStream(message.getBytes()));


        } catch (Throwable e) {
            // Catching Throwable covers network errors, a missing body and parse failures alike.
            // Since meteo is assigned only after parse returns, it stays null on any of them.
            MyLogger.Error(TAGNAME, "Failed to retreive response: ", e);
        }
        MyLogger.Debug(TAGNAME, "End parse()");
        return meteo;
    }

}
