package com.ixnezo.server.voice.datatypes;

import com.ixnezo.server.voice.util.ParsingUtil;

import gvjava.org.json.JSONException;
import gvjava.org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * One forwarding phone id and whether forwarding to it is disabled. getAsJsonObject writes the
 * same "id" and "disabled" keys the JSON constructor reads.
 */
public class ActiveForwardingId {

    String id;
    boolean disabled;

       
    /**
     * Creates a ActiveForwardingId object, to represent a phone number under forwarding settings, from the
     * specified JSON object.
     * 
     * @param ObjectJSON The JSON object holding the "id" and "disabled" values. 
     * @throws JSONException 
     */
    public ActiveForwardingId(JSONObject ObjectJSON) throws JSONException {
        //Get the forwarding phone id.
    	id = ObjectJSON.getString("id");
        
        //Get the forwarding disabled status.
        disabled = ObjectJSON.getBoolean("disabled");
    }


    /**
     * Creates a ActiveForwardingId specifying a phone id and forwarding disabled status.
     */
    public ActiveForwardingId(String newId, boolean newDisabled) {
        id = newId;
        disabled = newDisabled;
    }
    
    /**
     * 
     *@param JSONPacket The "Part" portion of the JSON response that lists the forwarding ids
     *                  and their disabled status.
     * @return A List of ActiveForwardingId objects, an empty list if no information was provided. 
     */
	public final static List<ActiveForwardingId> createActiveForwardingIdListFromJsonPartResponse(String JSONPacket){
    	
    	List<ActiveForwardingId> afids = new ArrayList<ActiveForwardingId>();
    	
    	// Null or empty input returns an empty list, never null.
    	if(JSONPacket != null && !JSONPacket.equals("")){
    		// Each comma before a quote keeps its comma and quote, with '#' between. For example
    		// `"1":true,"2":false` becomes `"1":true,#"2":false`, which splits into `"1":true` and
    		// `#"2":false`.
    		String modified_JSONPacket = JSONPacket.replaceAll(",\"", ",#\"");
    		
    		//Split by the modified version returned above.
    		String[] afid_info = modified_JSONPacket.split(Pattern.quote(","));
    		for(int i=0; i<afid_info.length; i++){
    			
    			String id = ParsingUtil.removeUninterestingParts(afid_info[i], "\"", "\"", false); 
    			// Takes the text after the first colon. Only "true" in any case gives true;
    			// anything else, including a missing colon, gives false.
    			boolean disabled = Boolean.parseBoolean(afid_info[i].substring(afid_info[i].indexOf(":")+1,afid_info[i].length()));
    			afids.add(new ActiveForwardingId(id, disabled));
    		}
    	}
    	
    	return afids;
    }
    
    
    public JSONObject getAsJsonObject() throws JSONException{
    	
    	JSONObject returnJSON = new JSONObject();
    	
    	returnJSON.put("id", this.id);
    	returnJSON.put("disabled", this.disabled);
    	
    	return returnJSON;
    }
    

    /**
     * The String id integer representing the number as identified by the user.</br>
     * @return String integer id</br>
     */
    public String getId() {
        return id;
    }


    /**
     * Gets the forwarding status for this phone number.</br>
     * <b>TRUE</b>: Disabled</br>
     * <b>FALSE</b>: Enabled
     * 
     * @return The boolean forwarding status
     */
    public boolean isDisabled() {
        return disabled;
    }

    /**
     * Sets the forwarding status for this phone number.</br>
     * <b>TRUE</b>: Disable forwarding</br>
     * <b>FALSE</b>: Enable forwarding
     * 
     * @param newDisabled The forwarding status
     */
    public void setDisabled(boolean newDisabled) {
        disabled = newDisabled;
    }

    /**
     * The String id integer representing the number as identified by the user.</br>
     *
     * @param newId String integer Id
     */
    public void setId(String newId) {
        id = newId;
    }

    @Override
	public String toString() {
		// Returns null if building the JSON fails.
		String returnString = null;
		try {
			returnString = getAsJsonObject().toString();
		} catch (JSONException e) {
		}
		return returnString;
	}
}
