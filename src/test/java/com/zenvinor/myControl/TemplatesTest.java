/*
 * Tests TemplatesParser and AppTemplates.TypeMask. The parser test feeds Parse a context whose
 * resources return a proxy XmlResourceParser over an in-memory pull parser, so the XML under test
 * needs no resource file. The type test builds one group element and checks which masks accept it.
 */
package com.zenvinor.myControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import com.zenvinor.common.bacnet.BACnetObjectType;
import com.zenvinor.common.bacnet.group.GroupElementEx;
import com.zenvinor.myControl.template.AppTemplates.TypeMask;
import com.zenvinor.myControl.template.TemplatesParser;

import java.io.StringReader;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

/** The layout templates: what the parser reads and which members a template point's type mask takes. */
@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {
    @Test
    public void textInAnUnknownTagIsSkippedAndTheTemplatesAfterItAreRead() throws Exception {
        XmlPullParser xml = Xml.newPullParser();
        xml.setInput(new StringReader("<templates><note>read me</note>"
                + "<template id=\"VSN_LSTV\" version=\"vision\"><point id=\"point1\"/></template></templates>"));
        // As a resource's parser: its first next() gives START_DOCUMENT.
        boolean[] started = {false};
        // Every call goes on to the pull parser except two: close, which that parser does not
        // implement, and the first next.
        XmlResourceParser parser = (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {XmlResourceParser.class}, (proxy, method, args) -> {
                    if (method.getName().equals("close"))
                        return null;
                    if (method.getName().equals("next") && !started[0]) {
                        started[0] = true;
                        return XmlPullParser.START_DOCUMENT;
                    }
                    return method.invoke(xml, args);
                });
        Context app = RuntimeEnvironment.getApplication();
        // Resources built on the app's assets, metrics and configuration, with getXml overridden
        // so that any id yields the proxy.
        Resources resources = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
                app.getResources().getConfiguration()) {
            @Override
            public XmlResourceParser getXml(int id) {
                return parser;
            }
        };
        // Wrapping the app keeps everything else real; only getResources is swapped.
        Context context = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };

        // A single template read shows the parser got past the note's text to the template after
        // it.
        assertEquals(1, new TemplatesParser().Parse(context).length);
    }

    @Test
    public void aMultistateOutputIsAnOutputNotAValue() {
        GroupElementEx output = new GroupElementEx(BACnetObjectType.MO, 85, 1, 1001);    // Present_Value
        int multistate = TypeMask.MULTISTATE.BitMaskValue();

        // Masks combine by bitwise or: with MULTISTATE, the OUTPUT bit accepts the MO element and
        // the VALUE bit rejects it.
        assertTrue(TypeMask.ValidateType(multistate | TypeMask.OUTPUT.BitMaskValue(), output));
        assertFalse(TypeMask.ValidateType(multistate | TypeMask.VALUE.BitMaskValue(), output));
    }
}
