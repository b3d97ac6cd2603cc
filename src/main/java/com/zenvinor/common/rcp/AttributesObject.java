package com.zenvinor.common.rcp;

import com.zenvinor.myControl.android.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class to parse the server's attributes structure into.
 * 
 */
public class AttributesObject
{
    /**
     * Names of the returned attributes
     */
    public enum AttributeNames
    {
        HELPURL,
        LOGINTOSYSTEM,
        ACCESSLEVEL,
        SYSTEMREDIRECT,
        GROUPREDIRECT,
        ROLEMASK,
    }
    
    /**
     * Keep the attributes in this
     */
    private final Map<String, String> attributes = new HashMap<String, String>();
    
    /**
     * Create with a string from RCP
     * @param attributeStr attributes part from RCP
     */
    public AttributesObject(final String attributeStr)
    {
        this.parseString(attributeStr);
    }
    
    /**
     * Create from a JSONObject 
     * @param attributesJson JSON object with attributes in it
     */
    public AttributesObject(final JSONObject attributesJson)
    {
        this.parseJson(attributesJson);
    }

    /**
     * Parse the attributes from the RCP string
     * @param attributeStr string from RCP
     */
    protected void parseString(final String attributeStr)
    {
        // A null string throws here. Each comma-separated item is name=value, e.g.
        // "HELPURL=x,ROLEMASK" stores HELPURL as x and ROLEMASK as empty; in "a=b=c" the value is
        // "b=c".
        final String[] attrArray = attributeStr.split(",");
        
        for (int i = 0 ; i < attrArray.length ; i++)
        {
            final String[] tmp = attrArray[i].split("=", 2);
            
            // Attributes without a value are stored with an empty string
            if (tmp.length > 1)
            {
                this.setAttribute(tmp[0], tmp[1]);
            } else {
                this.setAttribute(tmp[0], "");
            }
        }
    }
    
    protected void parseJson(final JSONObject attributesJson)
    {
        try
        {
            final Iterator<String> itr = attributesJson.keys();
            
            while (itr.hasNext())
            {
                final String name = itr.next();
                // Non-string values are stored as text, e.g. a number 3 as "3" and a nested object
                // as its JSON text.
                this.setAttribute(name, attributesJson.get(name).toString());
            }
        } catch (JSONException e) {
            // An exception ends the loop; attributes read before it are kept.
            Logger.Error(e.getMessage());
        }
    }
    
    /**
     * Override of {@link Object#toString()}
     * @return debugging string
     */
    public String toString()
    {
        String result = "";
        
        for (Map.Entry<String, String> e : this.attributes.entrySet())
        {
            // Entries come out in HashMap order, not input order.
            result += String.format("%s:%s ", e.getKey(), e.getValue());
        }
        
        return result;
    }
    
    /**
     * Get a named attribute
     * @param name name of the attribute
     * @return value for the named attribute, or null not present
     */
    public String getAttribute(final String name)
    {
        // Keys are stored upper case, so lookups are case sensitive and need upper-case names such
        // as AttributeNames.HELPURL.name().
        if (this.attributes.containsKey(name))
        {
            return this.attributes.get(name);
        }
        
        return null;
    }
    
    /**
     * Store an attribute value
     * @param name name of the attribute, stored in upper case
     * @param value value of the attribute
     */
    public void setAttribute(final String name, final String value)
    {
        // Locale.ROOT keeps case folding independent of the device locale. Names differing only in
        // case overwrite each other, and the last one wins.
        this.attributes.put(name.toUpperCase(Locale.ROOT), value);
    }
}
