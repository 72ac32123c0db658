// Stand-in for the BaaS client SDK (com.baasbox.android): the user that logs in.
package com.baasbox.android;

public class BaasUser {

    private final String mUserName;
    private String mPassword;

    private BaasUser(final String userName) {
        mUserName = userName;
    }

    public static BaasUser withUserName(final String userName) {
        return new BaasUser(userName);
    }

    public BaasUser setPassword(final String password) {
        mPassword = password;
        return this;
    }

    /**
     * The credentials are kept at once (so calls made meanwhile can log in by themselves); the login
     * runs on a background thread, which then calls the handler.
     */
    public void login(final BaasHandler<BaasUser> handler) {
        BaasBox box = null;
        BaasException error = null;
        try {
            box = BaasBox.getDefault();
            box.setCredentials(mUserName, mPassword);
        } catch (BaasException e) {
            error = e;
        }
        final BaasBox client = box;
        final BaasException notInitialized = error;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BaasException e = client == null ? notInitialized : client.login().error();
                if (handler != null) {
                    handler.handle(e == null ? BaasResult.success(BaasUser.this) : BaasResult.<BaasUser>failure(e));
                }
            }
        }, "BaasUser-login").start();
    }

    @Override
    public String toString() {
        return "BaasUser{" + mUserName + "}";
    }
}
