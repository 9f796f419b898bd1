/*
 * Stand-in for the Google Voice client: sign-in and the Google Voice server cannot be had here.
 * It refuses empty credentials, and keeps each message it is asked to send in outbox.
 */
package com.ixnezo.server.voice;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Voice {
	/**
	 * Each sent message as { number, text }, oldest first.
	 */
	public static final List<String[]> outbox = new ArrayList<String[]>();

	private final String user;
	private final String password;
	private boolean loggedIn;

	public Voice(String user, String password) throws IOException {
		this.user = user;
		this.password = password;
		login();
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void login() throws IOException {
		if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password))
			throw new IOException("Google Voice account not set");
		loggedIn = true;
	}

	public String sendSMS(String number, String text) throws IOException {
		if (!loggedIn)
			throw new IOException("not logged in");
		synchronized (outbox) {
			outbox.add(new String[] { number, text });
		}
		// This is a fixed reply, where the real client returns the server's response text.
		return "sent";
	}
}
