/*
 * Parses a point mnemonic by splitting it into alternating runs of digits and non-digits. Three
 * runs give main number, type and instance. Five runs give main number, an A/B letter, a sub
 * number, type and instance. Any other count, including an empty string, marks it invalid, while
 * toString still returns the text as given.
 */
package com.zenvinor.common.base;

import com.zenvinor.common.bacnet.BACnetObjectType;

import java.util.ArrayList;
import java.util.Locale;

public class Mnemonic
{
    /**
     * Maximum RCP address. Unlike with BACnet, RCP devices can't have device number larger than 127.
     */
    public static final int MAX_RCP_ADDRESS = 127;

    public int main;
    public String type;
    public int instance;
    public int sub; //sub is optional
    public Boolean subA = false;
    public boolean valid;
    private final String mnemonic;


    public Mnemonic(String mnemonic)
    {
        this.mnemonic = mnemonic;
        valid = true;

        ArrayList<String> parsedMnemonic = new ArrayList<String>();
        String temp = "";
        if(mnemonic.isEmpty())
        {
            //no string, not valid;
        }
        else
        {
            // number tracks whether the current run is digits, and each switch closes the run;
            // e.g. "3AV12" becomes "3", "AV", "12".
            Boolean number = mnemonic.substring(0, 1).matches("[0-9]");
            for(int pos = 0; pos < this.mnemonic.length(); ++pos)
            {
                if(number != this.mnemonic.substring(pos, pos + 1).matches("[0-9]"))
                {
                    parsedMnemonic.add(temp);
                    temp = this.mnemonic.substring(pos, pos + 1);
                    number = !number;
                }
                else
                {
                    temp += this.mnemonic.substring(pos, pos + 1);
                }
            }
            parsedMnemonic.add(temp);
        }

        if(parsedMnemonic.size() == 3)
        {
            main = Integer.parseInt(parsedMnemonic.get(0));
            type = parsedMnemonic.get(1);
            // A digit run too large for an int leaves instance at 0 while valid stays true.
            try {
                instance = Integer.parseInt(parsedMnemonic.get(2));
            } catch (NumberFormatException e)
            {

            }
            sub = 0;
            subA = false;
        }
        else if(parsedMnemonic.size() == 5)
        {
            // E.g. "3A2AV12" splits into 3, A, 2, AV, 12, giving main 3, subA true, sub 2, type AV
            // and instance 12.
            main = Integer.parseInt(parsedMnemonic.get(0));
            type = parsedMnemonic.get(3);
            try {
                instance = Integer.parseInt(parsedMnemonic.get(4));
            } catch (NumberFormatException e)
            {

            }
            // The letter is compared case-insensitively; any letter other than A or B leaves subA
            // false.
            if(parsedMnemonic.get(1).toUpperCase(Locale.ROOT).equals("A"))
            {
                subA = true;
            }
            else if(parsedMnemonic.get(1).toUpperCase(Locale.ROOT).equals("B"))
            {
                subA = false;
            }
            sub = Integer.parseInt(parsedMnemonic.get(2));
        }
        else
        {
            valid = false;
        }
    }

    public boolean isSystemGroup()
    {
        return type.equalsIgnoreCase(BACnetObjectType.GRP.toString());
    }

    public boolean isVisionGroup()
    {
        // Unlike the group check above, this comparison is case-sensitive.
        return type.equals(BACnetObjectType.VIEW.toString());
    }

    public String toString()
    {
        return mnemonic;
    }
}
