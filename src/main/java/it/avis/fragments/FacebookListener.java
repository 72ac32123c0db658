/*
 * Callbacks for a completed login and the resulting Facebook Profile.
 */
package it.avis.fragments;

import com.facebook.Profile;

public interface FacebookListener
{
	void onLoggedIn();
	void setProfile(Profile profile);
}
