/*
 * Stand-in for the JSON library the Google Voice client ships; it hands on to Android's org.json.
 */
package gvjava.org.json;

public class JSONException extends Exception {
	public JSONException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
