/*
 * Normalizes a system URL string by adding a scheme, turning backslashes into slashes,
 * percent-decoding it and dropping a trailing slash, so it can be compared with a stored base URL.
 */
package com.zenvinor.myControl;

import com.zenvinor.myControl.android.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class URLValidator
{
    /**
     * baseUrl must be non-null, and an empty string is returned as "" unchanged.
     */
    public static String validateUrl(String baseUrl)
    {
        String url = "";
        if(!baseUrl.isEmpty())
        {
            url = baseUrl;
            if (!baseUrl.startsWith("http"))
            {
                url = "http://" + baseUrl;
            }
            url = url.replaceAll("\\\\", "/");

            try
            {
                // Decoding also turns '+' into a space, so "a%20b" becomes "a b".
                url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e)
            {
                Logger.Error(e.getMessage());
            } catch (IllegalArgumentException e) { /* Malformed escapes leave the URL undecoded */ }

            // Only one trailing slash is dropped, so "x//" ends as "x/".
            if (url.endsWith("/"))
            {
                // remove the trailing / if it is present
                url = url.substring(0, url.length() - 1);
            }
        }

        return url;
    }
}
