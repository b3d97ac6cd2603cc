/*
 * Replaces the setSelection of Robolectric's AbsSpinner shadow with the framework's own method,
 * reached through a @Direct reflector. The item-selected listener therefore runs after layout, as
 * the class comment describes. Everything else stays with ShadowAbsSpinner.
 */
package com.zenvinor.myControl;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host fix for Robolectric: its AbsSpinner shadow calls the OnItemSelectedListener inside
 * setSelection, before the spinner has laid out its selected view. On a device the listener runs
 * after the next layout, as here.
 */
@Implements(AbsSpinner.class)
public class SpinnerShadow extends ShadowAbsSpinner {
    @RealObject
    private AbsSpinner spinner;

    @Implementation
    @Override
    protected void setSelection(int position) {
        // @Direct reaches the framework method itself; calling spinner.setSelection here would
        // come back into this shadow.
        reflector(AbsSpinnerReflector.class, spinner).setSelection(position);
    }

    @ForType(AbsSpinner.class)
    interface AbsSpinnerReflector {
        @Direct
        void setSelection(int position);
    }
}
