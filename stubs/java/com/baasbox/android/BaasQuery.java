// Stand-in for the BaaS client SDK (com.baasbox.android): the filter, order and page of a document query.
package com.baasbox.android;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the query string in call order, starting with '?' and joining later pairs with '&', with
 * each value URL-encoded; whereParams adds one params pair for each argument.
 */
public class BaasQuery {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final StringBuilder mQuery = new StringBuilder();

        private Builder add(final String name, final String value) {
            try {
                mQuery.append(mQuery.length() == 0 ? '?' : '&').append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        public Builder where(final String where) { return add("where", where); }

        public Builder whereParams(final String... params) {
            for (String p : params) {
                add("params", p);
            }
            return this;
        }

        /** page counts from 0. */
        public Builder pagination(final int page, final int size) {
            return add("page", Integer.toString(page)).add("recordsPerPage", Integer.toString(size));
        }

        public Builder orderBy(final String orderBy) { return add("orderBy", orderBy); }

        public Criteria criteria() {
            return new Criteria(mQuery.toString());
        }
    }

    public static final class Criteria {
        final String mQueryString;

        Criteria(final String queryString) {
            mQueryString = queryString;
        }

        @Override
        public String toString() {
            return mQueryString;
        }
    }
}
