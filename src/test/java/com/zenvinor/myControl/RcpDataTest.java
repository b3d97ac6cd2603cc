/*
 * Plain JUnit tests, with no Robolectric runner, of the helpers that turn what the device sends
 * into text and numbers. They cover time formatting and its rounding, the lookup of a custom
 * multistate's state text, the split of an attributes string into names and values, and how a
 * point name encodes and decodes. Each test builds its input inline and checks one result.
 */
package com.zenvinor.myControl;

import static org.junit.Assert.assertEquals;

import com.zenvinor.common.base.BitArray;
import com.zenvinor.common.base.TimeFormatter;
import com.zenvinor.common.base.Unit;
import com.zenvinor.common.rcp.AttributesObject;
import com.zenvinor.common.rcp.PointName;
import com.zenvinor.common.rcp.group.PointInfo;

import org.junit.Test;

/** Formatting and decoding of what the device sends over RCP: times, states, attributes, point names. */
public class RcpDataTest {
    @Test
    public void aTimeWithinHalfASecondOfTheHourCarriesIntoTheHour() {
        // 199.99 hundredths of an hour are 3599.64 seconds past the first hour.
        assertEquals("02:00:00", TimeFormatter.getFormatedTime(199.99f));
    }

    @Test
    public void aCustomMultistateWithAnUnsetStateFindsTheStatesAfterIt() {
        // Custom state texts are installed through Unit.SetCustomUnits before PointInfo refers to
        // them by units number.
        Unit.CustomUnits custom = new Unit.CustomUnits();
        custom.multistate[0] = new String[]{"Low", null, "High", null, null, null, null, null};
        Unit.SetCustomUnits(custom);
        // The first custom multistate set is units 72 (multistate units start at 64).
        PointInfo point = new PointInfo(0, 72, 0, 0, 0, 1);

        // The result is the array slot: "High" sits at 2, counted past the unset entry at 1.
        assertEquals(2, Unit.GetDigitalStateIndex("High", point));
    }

    @Test
    public void anAttributeValueKeepsItsEqualsSigns() {
        // The pairs are split on commas, and each pair must be split only at its first '=', since
        // the HELPURL value holds a '=' of its own.
        AttributesObject attributes = new AttributesObject("HELPURL=http://127.0.0.1/help?page=1&lang=en,ROLEMASK=3");

        assertEquals("http://127.0.0.1/help?page=1&lang=en", attributes.getAttribute("HELPURL"));
        assertEquals("3", attributes.getAttribute("ROLEMASK"));
    }

    @Test
    public void encodingASecondSetVariableLeavesItsName() {
        PointName name = new PointName();
        // Panel 1, type 0 (the second set of variables on the main net), number 4: 1VAR133.
        name.fromBin("0000100000000100", "1GRP1");
        BitArray scm = new BitArray(2);

        // Asked twice with the same result: getRawData(true) can be called again, and the mnemonic
        // read next is still the decoded one.
        assertEquals(0x04, name.getRawData(true)[0]);
        assertEquals(0x04, name.getRawData(true)[0]);
        assertEquals("1VAR133", name.getMnemonic(scm));
    }
}
