package it.avis.server;

import com.baasbox.android.BaasDocument;

import java.util.List;

/**
 * Event holding a list of BaasDocument records and a long percentage value, both set only in the
 * constructor.
 */
public class StoreSediEvent implements AVISEvent {

    private List<BaasDocument> mDocuments;
    private long mPercentual;

    public StoreSediEvent(final List<BaasDocument> docs, final long percentual) {
        mDocuments = docs;
        mPercentual = percentual;
    }

    /**
     * Package-private and returns the stored list reference itself.
     */
    List<BaasDocument> getList()
    {
        return mDocuments;
    }

    public long getPercentual()
    {
        return mPercentual;
    }


}
