/*
 * Stand-in for the JSON library the Google Voice client ships; it hands on to Android's org.json.
 */
package gvjava.org.json;

public class JSONObject {
	private final org.json.JSONObject json;

	/**
	 * Only empty objects here; the library also builds one by parsing JSON text.
	 */
	public JSONObject() {
		json = new org.json.JSONObject();
	}

	public String getString(String key) throws JSONException {
		try {
			return json.getString(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public boolean getBoolean(String key) throws JSONException {
		try {
			return json.getBoolean(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public JSONObject put(String key, Object value) throws JSONException {
		try {
			json.put(key, value);
			return this;
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
