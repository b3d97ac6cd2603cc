/*
 * Displays a space's live values as a ring of up to six tappable icons placed around a wheel, with
 * a swappable fragment in the middle that shows the chosen icon's detail and an optional strip of
 * three ambient readings below. Each data refresh runs through onFieldsUpdated, which sorts
 * incoming group elements into the ge* fields and the ordered currentPoints list. arrangePoints
 * then rebuilds the icon buttons, places them by angle once layout sizes are known, and re-clicks
 * the remembered selection. Clicking an icon swaps the center fragment through addCenter and
 * stores its key in shared preferences under the active group. Centers pull their data through
 * getData and push setpoint edits back through onSetpointChanged.
 */
package com.zenvinor.myControl;

import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zenvinor.common.rcp.group.GroupElement;
import com.zenvinor.myControl.android.UnitTranslator;

import java.util.ArrayList;
import java.util.Locale;

public class SpaceViewActivity extends TemplateActivityEx implements SpaceViewInterface {

    /**
     * State names a fan element is checked against with validateStates; the fan point is only
     * added when that check passes.
     */
    private static final String[] fanStates = {"off", "low", "medium", "high", "auto", "on"};
    /**
     * Fraction of the wheel radius at which icon centers sit; with a 400-pixel wheel the radius is
     * 200, so icons are centered 170 pixels from the middle.
     */
    private static final float POINT_LAYOUT_RADIUS_RATIO = 0.85f;
    /**
     * Upper bound on plotted icons; arrangePoints trims the list to this size before layout, and
     * placeControlPoints has cases only up to six.
     */
    private static final int MAX_SPACEVIEW_POINTS = 6;

    // 6-point layout
    private static final int LEFT_POINT = 0;
    /**
     * Angles are read by place, which subtracts the cosine from the x center and the sine from the
     * y center. So 0 degrees lands left of center, 90 above, 180 right and 270 below, and angles
     * between 0 and 90 fall in the upper left.
     */
    private static final int RIGHT_POINT = 180;
    private static final int TOP_POINT_ANGLE = 90;
    private static final int BOTTOM_POINT_ANGLE = 270;
    private static final int UPPER_6_POINT_ANGLE = 60;
    private static final int LOWER_6_POINT_ANGLE = -60;

    // 5-point layout
    private static final int UPPER_5_POINT_ANGLE = 54;
    /**
     * -18 puts a point just below the left horizontal, and 180 - (-18) = 198 mirrors it just below
     * the right; with 54, 126 and 270 this spreads five points around the circle.
     */
    private static final int LOWER_5_POINT_ANGLE = -18;

    // 4-point layout
    private static final int BOTTOM_4_POINT_ANGLE = -45;
    /**
     * Upper pair at 45 and 135 degrees, lower pair at -45 and 225 (180 + 45), forming the corners
     * of a square.
     */
    private static final int TOP_4_POINT_ANGLE = 45;

    /**
     * Three-point layout: 25 and 155 degrees put two points slightly above the horizontal on the
     * left and right, and the third sits at the bottom.
     */
    private static final int UPPER_3_POINT_ANGLE = 25;
    /**
     * Side padding for the location text; its top padding is computed in initBackground from the
     * spare height under the wheel.
     */
    private static final int LOCATION_PADDING_LEFT = 30, LOCATION_PADDING_RIGHT = 30, LOCATION_PADDING_BOTTOM = 0;

    /**
     * Ordered keys of the icons to show; the order decides which angle each icon gets and which
     * one is selected when nothing is remembered.
     */
    private ArrayList<Fields> currentPoints;
    /**
     * Buttons built from the point list in the same order, so selectPoint can use one index for
     * both lists.
     */
    private ArrayList<ImageButton> controlPoints;

    private RelativeLayout centerBackgroundLayout, pointsLayout;
    private ImageView backgroundWheel;

    private TextView txtLocation;
    private LocationSelectionManager locationTxtMngr;

    // center layout views
    private View ambientLayout;
    private TextView txtAmbLeft, txtAmbCenter, txtAmbRight;

    /**
     * Latest group element for each field kind, or null when it is absent or failed its unit or
     * state check; centers receive these through initData.
     */
    private GroupElement geTemp, geSetpointCool, geSetpoint, geHumidity, geHumiditySp, geCarbonDioxide, geCarbonDioxideSp;
    private GroupElement geOcc, geLights, geBlinds, geFan, geTriState;

    /**
     * Center fragments are created on first click and set back to null by removeCenter, so each
     * null check skips a center that is not currently open.
     */
    private SetpointCenter tempCenter, tempCoolSpCenter, tempHeatSpCenter;
    private HumidityCenter humidityCenter;
    private CarbonDioxideCenter carbonDioxideCenter;
    private TriStateCenter triStateCenter;
    private LightsCenter lightsCenter;
    private FanCenter fanCenter;
    private BlindsCenter blindsCenter;
    private OccupancyCenter occCenter;

    private String currentSelected;  // key of the center currently shown
    /**
     * Key restored from preferences for the current group; arrangePoints clears it when that key
     * is no longer among the points, which lets pointSetup fall back to the first point.
     */
    private String lastSelected;
    /**
     * Set once the first layout pass has sized the center layout; until then arrangePoints only
     * empties the lists.
     */
    private boolean backgroundInitialized = false;

    /**
     * Built from the active group's name, so each group remembers its own selected icon.
     */
    private String lastSelectedPreferencesKey;
    SharedPreferences spacePrefs;
    SharedPreferences.Editor prefEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before any layout callback can reach onFieldsUpdated, which copies and clears
        // this list.
        currentPoints = new ArrayList<Fields>();
        spacePrefs = getSharedPreferences("spaceViewPreferences", MODE_PRIVATE);
        prefEditor = spacePrefs.edit();
        lastSelectedPreferencesKey = theApp.loader.GetActiveGroup() + "selected";
        lastSelected = spacePrefs.getString(lastSelectedPreferencesKey, "");

        // location (name of group) text
        txtLocation = findViewById(R.id.spcv_location);
        locationTxtMngr = new LocationSelectionManager(this, txtLocation);

        //init ambient layout
        ambientLayout = findViewById(R.id.space_ambient_layout);
        txtAmbLeft = findViewById(R.id.space_ambient_left);
        txtAmbCenter = findViewById(R.id.space_ambient_mid);
        txtAmbRight = findViewById(R.id.space_ambient_right);

        // init hold time control object
        holdTimeControls = findViewById(R.id.space_hold_time);
        initHoldTime();

        backgroundWheel = findViewById(R.id.background_wheel);
        centerBackgroundLayout = findViewById(R.id.center_background_layout);
        pointsLayout = findViewById(R.id.points);

        // The button list must exist before initBackground, because its layout listener calls
        // onFieldsUpdated, which reaches arrangePoints and removePoints.
        initControlPoints();
        initBackground();
    }

    @Override
    protected void inflateContent(Bundle savedInstanceState) {
        super.inflateContent(savedInstanceState);

        // Swaps the child stub for the space view layout; the inflated root is kept in
        // activitiesView, which setAmbientVisibility fades out and back in.
        ViewStub stub = findViewById(R.id.child_stub);
        stub.setLayoutResource(R.layout.space_view);
        activitiesView = stub.inflate();
    }

    @Override
    public void onPageControlsShowing() {
        // Re-lays out the icons after the next layout pass when there is something to show, since
        // placement depends on measured wheel and layout sizes; the listener removes itself first
        // so it runs once.
        if (currentPoints != null && currentPoints.size() > 0) {
            backgroundWheel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    backgroundWheel.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    arrangePoints(currentPoints);
                }
            });
        }
    }

    /**
     * Waits for the center layout to be measured, then sizes the location label's top padding,
     * reveals the wheel, marks the background ready and runs onFieldsUpdated so the first
     * arrangement uses real sizes.
     */
    private void initBackground() {

        // ensure the width and height of the view have been established
        centerBackgroundLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // remove the listener before proceeding to avoid multiple calls
                centerBackgroundLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // determine the relative (to parent) heights of the background wheel and ambient layout component
                int wheelHeight = centerBackgroundLayout.getWidth();
                // The wheel is treated as square, so its height equals the layout width and the
                // remaining height belongs to the ambient area.
                int ambientHeight = centerBackgroundLayout.getHeight() - wheelHeight;
                Paint textPaint = new Paint();
                Rect textBounds = new Rect();
                textPaint.setTextSize(txtLocation.getTextSize());
                textPaint.getTextBounds(txtLocation.getText().toString(), 0, txtLocation.getText().toString().length(), textBounds);
                // Example: a layout 400 wide and 600 tall leaves 200 for the ambient area; with
                // text 40 high, 200 >= 80, so the top padding is (100 - 40) / 2 = 30 pixels. With
                // only 60 pixels spare the padding stays 0.
                float topMargin = 0;

                if (ambientHeight >= 2 * textBounds.height()) // only offset when the ambient area is large enough for the text
                    topMargin = ((ambientHeight / 2f) - textBounds.height()) / 2f;

                txtLocation.setPadding(LOCATION_PADDING_LEFT, (int) (topMargin), LOCATION_PADDING_RIGHT, LOCATION_PADDING_BOTTOM);
                backgroundWheel.setVisibility(View.VISIBLE);
                backgroundInitialized = true;

                onFieldsUpdated();
            }
        });
    }

    /**
     * Rebuilds the point list from the latest field values, updates ambient texts and open
     * centers, toggles the ambient strip, and re-arranges icons only when the set of points or the
     * strip's visibility changed.
     */
    @Override
    public void onFieldsUpdated() {
        boolean valueGathered = false, arrangePoints = false;

        // Snapshot of the previous points, compared at the end to decide whether a new layout is
        // needed.
        ArrayList<Fields> oldList = new ArrayList<>(currentPoints);
        currentPoints.clear();

        // Every captured element is cleared first so an element missing from the new data does not
        // linger from the previous pass.
        geTemp = geSetpoint = geSetpointCool = geTriState = geOcc = geLights = null;
        geBlinds = geFan = geHumidity = geHumiditySp = geCarbonDioxide = geCarbonDioxideSp = null;

        GroupElement groupElement;

        // Each subscribed name is mapped back to its enum constant for the switch.
        for (String field : getFields()) {
            groupElement = getFieldValue(field);

            if (groupElement != null) {
                switch (Fields.FromName(field)) {
                    // Any ambient value marks the strip as having data, which later decides
                    // whether it is shown.
                    case AMBIENT_LEFT:
                        setFieldValueUnit(groupElement, txtAmbLeft);
                        valueGathered = true;
                        break;
                    case AMBIENT_RIGHT:
                        setFieldValueUnit(groupElement, txtAmbRight);
                        valueGathered = true;
                        break;
                    case AMBIENT_CENTER:
                        setFieldValueUnit(groupElement, txtAmbCenter);
                        valueGathered = true;
                        break;
                    // Temperature, setpoint, humidity and CO2 elements are kept only when their
                    // units match; their points are added afterwards by updateSetpointFields
                    // rather than here.
                    case SPACE_TEMP:
                        if(groupElement.hasTemperatureUnits()) {
                            geTemp = groupElement;
                        }
                        break;
                    case SPACE_TEMP_SP:  // heating setpoint
                        if(groupElement.hasTemperatureUnits()) {
                            geSetpoint = groupElement;
                        }
                        break;
                    case SPACE_SP_COOLING:
                        if(groupElement.hasTemperatureUnits()) {
                            geSetpointCool = groupElement;
                        }
                        break;
                    case SPACE_SP_TRISTATE:
                        // Tri-state and fan points appear only when validateStates accepts the
                        // element against the listed state names; an already open center gets the
                        // new element at once.
                        if (validateStates(groupElement, TriStateCenter.triStateSpStates)) {
                            currentPoints.add(Fields.SPACE_SP_TRISTATE);
                            geTriState = groupElement;

                            if (triStateCenter != null) triStateCenter.initData(geTriState);
                        }
                        break;
                    case LIGHT_MODE:
                        // Lights, blinds and occupancy points are added without a state check.
                        geLights = groupElement;
                        currentPoints.add(Fields.LIGHT_MODE);
                        if (lightsCenter != null) lightsCenter.initData(geLights);
                        break;
                    case FAN_MODE:
                        if (validateStates(groupElement, fanStates)) {
                            currentPoints.add(Fields.FAN_MODE);
                            geFan = groupElement;
                            if (fanCenter != null) fanCenter.initData(geFan);
                        }
                        break;
                    case BLINDS_MODE:
                        geBlinds = groupElement;
                        currentPoints.add(Fields.BLINDS_MODE);
                        if (blindsCenter != null) blindsCenter.initData(geBlinds);
                        break;
                    case OCCUPIED_MODE:
                        currentPoints.add(Fields.OCCUPIED_MODE);
                        geOcc = groupElement;
                        if (occCenter != null) occCenter.initData(geOcc);
                        break;
                    case HUMIDITY:
                        if (groupElement.hasHumidityUnits()) {
                            geHumidity = groupElement;
                        }
                        break;
                    case HUMIDITY_SP:
                        if (groupElement.hasHumidityUnits()) {
                            geHumiditySp = groupElement;
                        }
                        break;
                    case CARBON_DIOXIDE:
                        if (groupElement.hasCO2Units()) {
                            geCarbonDioxide = groupElement;
                        }
                        break;
                    case CARBON_DIOXIDE_SP:
                        if (groupElement.hasCO2Units()) {
                            geCarbonDioxideSp = groupElement;
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // With no value, an ambient slot is blanked so a stale reading does not remain.
                switch (Fields.FromName(field)) {
                    case AMBIENT_LEFT:
                        txtAmbLeft.setText("");
                        break;
                    case AMBIENT_RIGHT:
                        txtAmbRight.setText("");
                        break;
                    case AMBIENT_CENTER:
                        txtAmbCenter.setText("");
                        break;
                }
            }
        }

        // init setpoint controls
        updateSetpointFields();

        // test if the ambient layout is active and needs to be hidden
        if (!valueGathered && ambientLayout.getVisibility() == View.VISIBLE) {
            // Changing the strip's visibility changes the height left for the wheel, so the icons
            // are placed again even if the points are unchanged.
            setAmbientVisibility(View.GONE);
            arrangePoints = true;
        }
        // test if the ambient layout is inactive and needs to be shown
        else if (valueGathered && ambientLayout.getVisibility() == View.GONE) {
            setAmbientVisibility(View.VISIBLE);
            arrangePoints = true;
        }

        // Re-arranges when the count changed, the strip toggled, or any point is new. Example: old
        // [fan_mode, light_mode] and new [light_mode, fan_mode] have equal size and every entry is
        // in the old list, so the existing buttons stay. The returned list replaces currentPoints
        // because arrangePoints may swap in a different list object.
        if(oldList.size() != currentPoints.size() || arrangePoints) {
            currentPoints = arrangePoints(currentPoints);
        } else {
            for(int i = 0; i < currentPoints.size(); i++) {
                if(!oldList.contains(currentPoints.get(i))){
                    currentPoints = arrangePoints(currentPoints);
                    break;
                }
            }
        }

        // no points left, so drop the current center
        if (currentPoints.size() == 0) {
            // With no points the open center is finished and released; currentSelected keeps its
            // key.
            removeCenter(currentSelected);
        }

        // update the group name
        locationTxtMngr.updateGroupName(getGroupName());
    }

    /**
     * Puts temperature points at the front and humidity and CO2 points at the end of
     * currentPoints, refreshing any open center for them. Both setpoints are inserted at index 0,
     * cooling first, so heating ends up ahead; with fan and humidity also present the order is
     * [space_sp_heating, space_sp_cooling, fan_mode, humidity].
     */
    public void updateSetpointFields() {
        // Cool and heat setpoints take precedence over a space temperature
        if (geSetpointCool != null && geSetpoint != null) {
            currentPoints.add(0, Fields.SPACE_SP_COOLING);
            currentPoints.add(0, Fields.SPACE_SP_HEATING);

            if (tempCoolSpCenter != null) tempCoolSpCenter.initData(geTemp, geSetpointCool);
            if (tempHeatSpCenter != null) tempHeatSpCenter.initData(geTemp, geSetpoint);
        }
        // either set point box will act as a temperature setpoint in this case if the other setpoint is null
        else if(geTemp != null || geSetpoint != null || geSetpointCool != null) {
            // A single temperature point stands in when only one setpoint or only a measured
            // temperature exists.
            currentPoints.add(0, Fields.SPACE_TEMP);

            // With only a cooling setpoint, geSetpoint is pointed at it, so the temperature center
            // and TEMPERATURE writes in onSetpointChanged both act on the cooling element.
            if (geSetpoint == null) geSetpoint = geSetpointCool;

            if (tempCenter != null) tempCenter.initData(geTemp, geSetpoint);
        }
        // add humidity and CO2 points
        if (geHumidity != null || geHumiditySp != null) {
            // Humidity and CO2 each get one point when either the measured value or its setpoint
            // is present; the center receives both, either of which may be null.
            currentPoints.add(Fields.HUMIDITY);
            if (humidityCenter != null) humidityCenter.initData(geHumidity, geHumiditySp);
        }
        if (geCarbonDioxide != null || geCarbonDioxideSp != null) {
            currentPoints.add(Fields.CARBON_DIOXIDE);
            if (carbonDioxideCenter != null)
                carbonDioxideCenter.initData(geCarbonDioxide, geCarbonDioxideSp);
        }
    }

    /**
     * Called with a center's field key to push the currently held group elements into that center;
     * keys without a case, or a center that is not open, do nothing.
     */
    @Override
    public void getData(String pageKey) {
        switch (Fields.FromName(pageKey)) {
            case SPACE_TEMP:
                if (tempCenter != null) tempCenter.initData(geTemp, geSetpoint);
                break;
            case SPACE_SP_COOLING:
                if (tempCoolSpCenter != null) tempCoolSpCenter.initData(geTemp, geSetpointCool);
                break;
            case SPACE_SP_TRISTATE:
                if(triStateCenter != null) triStateCenter.initData(geTriState);
                break;
            case LIGHT_MODE:
                if(lightsCenter != null) lightsCenter.initData(geLights);
                break;
            case FAN_MODE:
                if(fanCenter != null) fanCenter.initData(geFan);
                break;
            case BLINDS_MODE:
                if(blindsCenter != null) blindsCenter.initData(geBlinds);
                break;
            case OCCUPIED_MODE:
                if(occCenter != null) occCenter.initData(geOcc);
                break;
            case HUMIDITY:
                if (humidityCenter != null) humidityCenter.initData(geHumidity, geHumiditySp);
                break;
            case CARBON_DIOXIDE:
                if (carbonDioxideCenter != null) carbonDioxideCenter.initData(geCarbonDioxide, geCarbonDioxideSp);
                break;
            case SPACE_SP_HEATING:
                if (tempHeatSpCenter != null) tempHeatSpCenter.initData(geTemp, geSetpoint);
                break;
        }
    }

    /**
     * Fades the whole content out, switches the ambient strip, re-runs initBackground so label
     * padding and points are recomputed for the new height, then fades back in after the next
     * layout. Fill-after keeps the faded state until the fade-in starts.
     */
    private void setAmbientVisibility(int visibility) {

        Animation showAnim = AnimationUtils.loadAnimation(theApp.getApplicationContext(), R.anim.fadeoutfast);
        showAnim.setFillEnabled(true);
        showAnim.setFillAfter(true);
        activitiesView.startAnimation(showAnim);
        ambientLayout.setVisibility(visibility);

        initBackground();

        // fade the view back in once the layout has settled
        backgroundWheel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                backgroundWheel.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                Animation showAnim = AnimationUtils.loadAnimation(theApp.getApplicationContext(), R.anim.fadeinfast);
                showAnim.setFillEnabled(true);
                showAnim.setFillAfter(true);

                showAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                activitiesView.startAnimation(showAnim);
            }
        });
    }

    /**
     * Subscribes to every Fields constant by its lowercase name, so adding an enum constant adds a
     * subscription and the names must match those of the incoming data.
     */
    @Override
    protected String[] getFieldsInit() {
        ArrayList<String> subscriptionFields = new ArrayList<>();

        for (Fields field : Fields.values()) {
            subscriptionFields.add(field.toString());
        }

        return subscriptionFields.toArray(new String[subscriptionFields.size()]);
    }

    /**
     * Writes the display value into the label with the translated unit appended; values whose unit
     * is unit_analog_time are shown without a suffix.
     */
    protected void setFieldValueUnit(GroupElement groupElement, TextView control) {
        if (groupElement.GetDisplayUnit().equals("unit_analog_time")) {
            control.setText(groupElement.GetDisplayValue());
        } else {
            control.setText(groupElement.GetDisplayValue() + UnitTranslator.TranslateAnalogUnit(getResources(), groupElement.GetDisplayUnit(), getPackageName()));
        }
    }

    /**
     * Rebuilds the icon buttons for the given list. Both callers pass currentPoints itself, so
     * trimming currentPoints here also trims origPointList; the layout uses at most six points
     * while the untrimmed copy is restored into currentPoints afterwards. Example: eight points
     * give six buttons, and the returned list still holds all eight.
     */
    private ArrayList<Fields> arrangePoints(ArrayList<Fields> origPointList) {
        boolean newIsActive = false;
        ArrayList<Fields> overflow = null;

        // ensure that we don't try to plot more than the maximum number of points
        if (currentPoints.size() > MAX_SPACEVIEW_POINTS) {
            // save the extra points
            overflow = new ArrayList<>(currentPoints);

            // remove extra points
            while (currentPoints.size() > MAX_SPACEVIEW_POINTS) {
                currentPoints.remove(currentPoints.size() - 1);
            }
        }

        // remove any prior layout
        if (backgroundWheel != null && backgroundInitialized && pointsLayout.getWidth() != 0) {
            // All old buttons are removed first so the new set does not stack on top of the
            // previous one.
            removePoints();

            // determine if point still exists
            for (Fields field : origPointList) {
                if (field == null) break;

                // The remembered key survives only if it is still among the points; otherwise it
                // is cleared so pointSetup falls back to the first point.
                if (field.toString().equals(lastSelected)) {
                    newIsActive = true;
                    break;
                }
            }

            if (!newIsActive) lastSelected = "";

            pointSetup(origPointList);
        } else {
            // Before the background is ready or the points layout has a width, both lists are
            // emptied and an empty list is returned, so the next onFieldsUpdated sees a size
            // change and arranges again.
            if (overflow != null) overflow.clear();
            currentPoints.clear();
        }

        // reset currentPoints list for outside use if it was overflowed
        if (overflow != null) currentPoints = overflow;

        return currentPoints;
    }

    /**
     * Order matters: buttons are created and added first, then positioned, then the remembered one
     * is clicked, since selectPoint indexes the buttons created here.
     */
    private void pointSetup(ArrayList<Fields> origPointList) {
        if (lastSelected.isEmpty()) {
            // select the first available center
            if (origPointList.size() > 0 && origPointList.get(0) != null)
                lastSelected = origPointList.get(0).toString();
        }

        setupControlPoints(origPointList);
        placeControlPoints();
        selectPoint(origPointList);
    }

    /**
     * Creates one button per key in list order, stopping at the first null, so button i
     * corresponds to key i.
     */
    private void setupControlPoints(ArrayList<Fields> origPointList) {
        for (Fields field : origPointList) {
            if (field == null) break;

            controlPoints.add(initPoint(field));
        }
    }

    /**
     * Finds the remembered key case-insensitively and schedules a click on the button at the same
     * index.
     */
    private void selectPoint(ArrayList<Fields> origPointList) {

        for (int i = 0; i < origPointList.size(); i++) {
            if (origPointList.get(i).toString().equalsIgnoreCase(lastSelected)) {
                initialCenter(controlPoints.get(i));
                break;
            }
        }
    }

    /**
     * Chooses angles by the trimmed point count, taking buttons in list order. Example with four
     * points: buttons 0 and 1 go upper left and upper right at 45 and 135 degrees, buttons 2 and 3
     * lower left and lower right at -45 and 225.
     */
    private void placeControlPoints() {
        switch (currentPoints.size()) {
            case 1:
                place(controlPoints.get(0), TOP_POINT_ANGLE);
                break;
            case 2:
                place(controlPoints.get(0), TOP_POINT_ANGLE);
                place(controlPoints.get(1), BOTTOM_POINT_ANGLE);
                break;
            case 3:
                place(controlPoints.get(0), UPPER_3_POINT_ANGLE);
                place(controlPoints.get(1), 180 - UPPER_3_POINT_ANGLE);
                place(controlPoints.get(2), BOTTOM_POINT_ANGLE);
                break;
            case 4:
                place(controlPoints.get(0), TOP_4_POINT_ANGLE);
                place(controlPoints.get(1), 180 - TOP_4_POINT_ANGLE);
                place(controlPoints.get(2), BOTTOM_4_POINT_ANGLE);
                place(controlPoints.get(3), 180 + 45);
                break;
            // five control points
            case 5:
                // Five points run clockwise from the upper left: 54, 126, 198, 270 and -18
                // degrees.
                place(controlPoints.get(0), UPPER_5_POINT_ANGLE);
                place(controlPoints.get(1), 180 - UPPER_5_POINT_ANGLE);
                place(controlPoints.get(2), 180 - LOWER_5_POINT_ANGLE);
                place(controlPoints.get(3), BOTTOM_POINT_ANGLE);
                place(controlPoints.get(4), LOWER_5_POINT_ANGLE);
                break;
            case 6:
                // Six points: 60 and 120 across the top, 0 and 180 at the sides, -60 and 240
                // across the bottom.
                place(controlPoints.get(0), UPPER_6_POINT_ANGLE);
                place(controlPoints.get(1), 180 - UPPER_6_POINT_ANGLE);
                place(controlPoints.get(2), LEFT_POINT);
                place(controlPoints.get(3), LOWER_6_POINT_ANGLE);
                place(controlPoints.get(4), 180 - LOWER_6_POINT_ANGLE);
                place(controlPoints.get(5), RIGHT_POINT);
                break;
            default:
                break;
        }
    }

    /**
     * Hides the button until its own layout pass, then positions it with margins on a circle
     * around the points layout center and fades it in.
     */
    private void place(final ImageButton thisPoint, final int degrees) {

        thisPoint.setVisibility(View.INVISIBLE);
        thisPoint.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // remove the listener before proceeding
                thisPoint.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                Point centerPoint;

                int leftMargin, topMargin, min;
                double radius;
                float cosine, sine;
                // The smaller side is used so the circle fits inside a wheel view that is not
                // square.
                min = Math.min(backgroundWheel.getWidth(), backgroundWheel.getHeight());
                radius = min / 2f;
                // Example: a 400 by 400 wheel gives radius 200; at 90 degrees the cosine term is 0
                // and the sine term 170. In a 400 by 400 points layout with a 40-pixel button the
                // margins are left 200 - 0 - 20 = 180 and top 200 - 170 - 20 = 10, just below the
                // top edge.
                cosine = (float) (Math.cos(Math.toRadians(degrees)) * radius * POINT_LAYOUT_RADIUS_RATIO);
                sine = (float) (Math.sin(Math.toRadians(degrees)) * radius * POINT_LAYOUT_RADIUS_RATIO);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                centerPoint = new Point(pointsLayout.getWidth() / 2, pointsLayout.getHeight() / 2);
                // Half the measured button size is subtracted so the button's center, not its
                // corner, lands on the circle.
                leftMargin = (int) (centerPoint.x - cosine - thisPoint.getMeasuredWidth() / 2);
                topMargin = (int) (centerPoint.y - sine - thisPoint.getMeasuredHeight() / 2);
                layoutParams.leftMargin = leftMargin;
                layoutParams.topMargin = topMargin;
                thisPoint.setLayoutParams(layoutParams);

                // animate the view
                Animation showAnim = AnimationUtils.loadAnimation(theApp.getApplicationContext(), R.anim.fadein);
                showAnim.setFillEnabled(true);
                showAnim.setFillAfter(true);
                thisPoint.startAnimation(showAnim);
            }
        });
    }

    /**
     * Builds a transparent, aspect-preserving button, adds it to the points layout hidden, and
     * lets the per-type helper set its image and click handler; place later makes it visible.
     */
    private ImageButton initPoint(final Fields pointCode) {
        final ImageButton thisPoint = new ImageButton(theApp);
        thisPoint.setAdjustViewBounds(true);                                                     // keep the image's aspect ratio
        thisPoint.setClickable(true);
        thisPoint.setScaleType(ImageView.ScaleType.FIT_CENTER);
        thisPoint.setVisibility(View.GONE);
        thisPoint.setBackgroundColor(theApp.getResources().getColor(R.color.TRANSPARENT));

        pointsLayout.addView(thisPoint);

        switch (pointCode) {
            case SPACE_TEMP:
                initSetpointPoint(thisPoint, Fields.SPACE_TEMP);
                break;
            case SPACE_SP_COOLING:
                initSetpointPoint(thisPoint, Fields.SPACE_SP_COOLING);
                break;
            case SPACE_SP_TRISTATE:
                initTriStatePoint(thisPoint);
                break;
            case LIGHT_MODE:
                initLightsPoint(thisPoint);
                break;
            case FAN_MODE:
                initFanPoint(thisPoint);
                break;
            case BLINDS_MODE:
                initBlindsPoint(thisPoint);
                break;
            case OCCUPIED_MODE:
                initOccupancyPoint(thisPoint);
                break;
            case HUMIDITY:
                initHumidityPoint(thisPoint);
                break;
            case CARBON_DIOXIDE:
                initCarbonPoint(thisPoint);
                break;
            case SPACE_SP_HEATING:
                initSetpointPoint(thisPoint, Fields.SPACE_SP_HEATING);
                break;
        }

        return thisPoint;
    }

    // initialize fan mode display fields
    private void initFanPoint(final ImageButton point) {
        point.setImageResource(R.drawable.space_fan_states);
        // A click on an already selected icon is ignored. Otherwise the fan center is created if
        // needed, swapped in, its key stored as the remembered selection, and this icon marked
        // selected.
        point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!point.isSelected()) {
                    Bundle args = new Bundle();
                    args.putString("field_key", Fields.FAN_MODE.toString());

                    if (fanCenter == null) fanCenter = new FanCenter();
                    addCenter(fanCenter, Fields.FAN_MODE.toString(), args);
                    prefEditor.putString(lastSelectedPreferencesKey, currentSelected);
                    prefEditor.commit();
                    setSelected(point);
                }
            }
        });
    }

    // initialize light mode display fields
    private void initLightsPoint(final ImageButton point) {
        point.setImageResource(R.drawable.space_lights_states);
        // Same flow as the fan icon, opening the lights center.
        point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!point.isSelected()) {
                    Bundle args = new Bundle();
                    args.putString("field_key", Fields.LIGHT_MODE.toString());

                    if (lightsCenter == null) lightsCenter = new LightsCenter();
                    addCenter(lightsCenter, Fields.LIGHT_MODE.toString(), args);
                    prefEditor.putString(lastSelectedPreferencesKey, currentSelected);
                    prefEditor.commit();
                    setSelected(point);
                }
            }
        });
    }

    // initialize temperature setpoint states
    private void initSetpointPoint(final ImageButton point, final Fields pointCode) {

        // The three temperature kinds share one click handler but keep separate center fragments,
        // each told through control_state_key which setpoint state it edits.
        switch (pointCode) {
            case SPACE_SP_COOLING:
                point.setImageResource(R.drawable.space_temp_cool_states);
                break;
            case SPACE_SP_HEATING:
                point.setImageResource(R.drawable.space_temp_heat_states);
                break;
            default:
                point.setImageResource(R.drawable.space_temp_states);
                break;
        }

        point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!point.isSelected()) {
                    Bundle args = new Bundle();

                    switch (pointCode) {
                        case SPACE_SP_COOLING:
                            args.putInt("control_state_key", SetpointControls.States.COOL.getValue());
                            args.putString("field_key", Fields.SPACE_SP_COOLING.toString());

                            if (tempCoolSpCenter == null)
                                tempCoolSpCenter = new SetpointCenter();
                            addCenter(tempCoolSpCenter, pointCode.toString(), args);
                            break;
                        case SPACE_SP_HEATING:
                            args.putInt("control_state_key", SetpointControls.States.HEAT.getValue());
                            args.putString("field_key", Fields.SPACE_SP_HEATING.toString());

                            if (tempHeatSpCenter == null)
                                tempHeatSpCenter = new SetpointCenter();
                            addCenter(tempHeatSpCenter, pointCode.toString(), args);
                            break;
                        default:
                            args.putInt("control_state_key", SetpointControls.States.TEMPERATURE.getValue());
                            args.putString("field_key", Fields.SPACE_TEMP.toString());

                            if (tempCenter == null) tempCenter = new SetpointCenter();
                            addCenter(tempCenter, pointCode.toString(), args);
                            break;
                    }

                    // currentSelected is read after addCenter has set it to this point's key, so
                    // the stored preference names the icon just clicked.
                    prefEditor.putString(lastSelectedPreferencesKey, currentSelected);
                    prefEditor.commit();
                    setSelected(point);
                }
            }
        });
    }

    // initialize humidity states
    private void initHumidityPoint(final ImageButton point) {

        point.setImageResource(R.drawable.space_humidity_states);

        // Opens the humidity center in the HUMIDITY state; its edits come back through
        // onSetpointChanged to the humidity setpoint element.
        point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!point.isSelected()) {
                    Bundle args = new Bundle();
                    args.putInt("control_state_key", SetpointControls.States.HUMIDITY.getValue());
                    args.putString("field_key", Fields.HUMIDITY.toString());

                    if (humidityCenter == null) humidityCenter = new HumidityCenter();
                    addCenter(humidityCenter, Fields.HUMIDITY.toString(), args);
                    prefEditor.putString(lastSelectedPreferencesKey, currentSelected);
                    prefEditor.commit();
                    setSelected(point);
                }
            }
        });
    }

    // initialize CO2 states
    private void initCarbonPoint(final ImageButton point) {
        point.setImageResource(R.drawable.space_carbon_states);

        // Opens the CO2 center in the CO2 state; its edits come back through onSetpointChanged to
        // the CO2 setpoint element.
        point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!point.isSelected()) {
                    Bundle args = new Bundle();
                    args.putInt("control_state_key", SetpointControls.States.CO2.getValue());
                    args.putString("field_key", Fields.CARBON_DIOXIDE.toString());

                    if (carbonDioxideCenter == null)
                        carbonDioxideCenter = new CarbonDioxideCenter();
                    addCenter(carbonDioxideCenter, Fields.CARBON_DIOXIDE.toString(), args);
                    prefEditor.putString(lastSelectedPreferencesKey, currentSelected);
                    prefEditor.commit();
                    setSelected(point);
                }
            }
        });
    }

    // initialize tri-state setpoint states
    private void initTriStatePoint(final ImageButton point) {
        point.setImageResource(R.drawable.space_fireflake_states);

        // Passes only the field key; the tri-state center gets no control_state_key.
        point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!point.isSelected()) {
                    Bundle args = new Bundle();
                    args.putString("field_key", Fields.SPACE_SP_TRISTATE.toString());

                    if (triStateCenter == null) triStateCenter = new TriStateCenter();
                    addCenter(triStateCenter, Fields.SPACE_SP_TRISTATE.toString(), args);
                    prefEditor.putString(lastSelectedPreferencesKey, currentSelected);
                    prefEditor.commit();
                    setSelected(point);
                }
            }
        });
    }

    // initialize blinds mode display fields
    private void initBlindsPoint(final ImageButton point) {
        point.setImageResource(R.drawable.space_blinds_states);

        // Same flow as the fan icon, opening the blinds center with only the field key.
        point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!point.isSelected()) {
                    Bundle args = new Bundle();
                    args.putString("field_key", Fields.BLINDS_MODE.toString());

                    if (blindsCenter == null) blindsCenter = new BlindsCenter();
                    addCenter(blindsCenter, Fields.BLINDS_MODE.toString(), args);
                    prefEditor.putString(lastSelectedPreferencesKey, currentSelected);
                    prefEditor.commit();
                    setSelected(point);
                }
            }
        });
    }

    // initialize occupancy states
    private void initOccupancyPoint(final ImageButton point) {
        point.setImageResource(R.drawable.space_occ_states);

        // Same flow as the fan icon, opening the occupancy center with only the field key.
        point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!point.isSelected()) {
                    Bundle args = new Bundle();
                    args.putString("field_key", Fields.OCCUPIED_MODE.toString());

                    if (occCenter == null) occCenter = new OccupancyCenter();
                    addCenter(occCenter, Fields.OCCUPIED_MODE.toString(), args);
                    prefEditor.putString(lastSelectedPreferencesKey, currentSelected);
                    prefEditor.commit();
                    setSelected(point);
                }
            }
        });
    }

    /**
     * Replaces the fragment in the center holder only when a different key is requested, then
     * finishes and releases the previous center. currentSelected is updated either way, so the
     * preference write that follows in each click handler stores the new key.
     */
    private void addCenter(Fragment center, String code, Bundle args) {
        //only replace the center if a different one was requested
        if (currentSelected == null || !currentSelected.equals(code)) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.center_view_holder, center);

            // attach the calling fields for the center to request
            center.setArguments(args);

            // Arguments are attached before commit; commit only schedules the replacement, so the
            // fragment finds them once it is created.
            transaction.commit();

            // Uses the old key, so only the previous center's field is cleared while the new
            // center stays held.
            removeCenter(currentSelected);
        }

        currentSelected = code;
    }

    /**
     * Lets the open center swap the drawable behind it, forcing it fully opaque.
     */
    @Override
    public void setControlsBackground(int drawableId) {
        ImageView backg = findViewById(R.id.background_center);
        backg.setAlpha(1f);
        backg.setImageResource(drawableId);
    }

    /**
     * Clicks the button after its next layout pass, so the selection runs through the same handler
     * as a user tap, including the preference write; an already selected button is left alone.
     */
    private void initialCenter(final ImageButton thisPoint) {
        if (!thisPoint.isSelected()) {
            // ensure the point has been placed
            thisPoint.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // remove the listener before proceeding to avoid multiple calls
                    thisPoint.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    thisPoint.performClick();
                }
            });
        }
    }

    /**
     * Keys for subscriptions, point identities and center codes. SPACE_SP_HEATING has no case in
     * onFieldsUpdated; it is added by updateSetpointFields when both setpoints exist.
     */
    protected enum Fields {
        AMBIENT_LEFT, AMBIENT_RIGHT, AMBIENT_CENTER,
        SPACE_TEMP, SPACE_TEMP_SP, SPACE_SP_HEATING, SPACE_SP_COOLING, SPACE_SP_TRISTATE,
        LIGHT_MODE, FAN_MODE, BLINDS_MODE, OCCUPIED_MODE, HUMIDITY, HUMIDITY_SP,
        CARBON_DIOXIDE, CARBON_DIOXIDE_SP;

        @Override
        public String toString() {
            // Locale.ROOT keeps the lowercase key the same on every device locale, which matters
            // because these strings are compared and stored.
            return name().toLowerCase(Locale.ROOT);
        }

        /**
         * Exact, case-sensitive match against the lowercase key; returns null when no constant
         * matches.
         */
        public static Fields FromName(String name){
            for (Fields field : Fields.values()){
                if (field.toString().equals(name)) return field;
            }

            return null;
        }
    }

    // ensures that only the given point is selected
    private void setSelected(ImageButton point) {
        // update all points to unselected so the current point can be set as selected
        for (ImageButton eachPoint : controlPoints) {
            // Null entries and the target button are skipped, leaving the target to be set once
            // below.
            if (eachPoint == null || eachPoint.equals(point)) continue;
            eachPoint.setSelected(false);
        }
        point.setSelected(true);
    }

    /**
     * Releases the center stored under the given key so the next click creates a fresh fragment.
     * Setpoint, humidity and CO2 centers get finish() first; the mode centers are only dropped. A
     * null key does nothing.
     */
    public void removeCenter(String code) {
        if (code != null) {
            switch (Fields.FromName(code)) {
                case SPACE_TEMP:
                    if (tempCenter != null) {
                        tempCenter.finish();
                        tempCenter = null;
                    }
                    break;
                case SPACE_SP_COOLING:
                    if (tempCoolSpCenter != null) {
                        tempCoolSpCenter.finish();
                        tempCoolSpCenter = null;
                    }
                    break;
                case SPACE_SP_TRISTATE:
                    if (triStateCenter != null) {
                        triStateCenter = null;
                    }
                    break;
                case LIGHT_MODE:
                    if (lightsCenter != null) {
                        lightsCenter = null;
                    }
                    break;
                case FAN_MODE:
                    if (fanCenter != null) {
                        fanCenter = null;
                    }
                    break;
                case BLINDS_MODE:
                    if (blindsCenter != null) {
                        blindsCenter = null;
                    }
                    break;
                case OCCUPIED_MODE:
                    if (occCenter != null) {
                        occCenter = null;
                    }
                    break;
                case HUMIDITY:
                    if (humidityCenter != null) {
                        humidityCenter.finish();
                        humidityCenter = null;
                    }
                    break;
                case CARBON_DIOXIDE:
                    if (carbonDioxideCenter != null) {
                        carbonDioxideCenter.finish();
                        carbonDioxideCenter = null;
                    }
                    break;
                case SPACE_SP_HEATING:
                    if (tempHeatSpCenter != null) {
                        tempHeatSpCenter.finish();
                        tempHeatSpCenter = null;
                    }
                    break;
            }
        }
    }

    /**
     * Routes a value edited in a center to the matching group element. HEAT and TEMPERATURE both
     * write geSetpoint, which may be the cooling element when no heating setpoint exists; with a
     * null element the value is dropped.
     */
    @Override
    public void onSetpointChanged(SetpointControls.States state, float newValue) {
        GroupElement element = null;

        switch (state) {
            case HEAT:
                element = geSetpoint;
                break;
            case COOL:
                element = geSetpointCool;
                break;
            case TEMPERATURE:
                element = geSetpoint;
                break;
            case HUMIDITY:
                element = geHumiditySp;
                break;
            case CO2:
                element = geCarbonDioxideSp;
                break;
        }

        if (element != null)
            modifyGroupElement(element, newValue);
    }

    /**
     * Calls finish on each open center that edits values; the mode centers get no finish call
     * here.
     */
    @Override
    protected void finishGroupElementWrites() {
        if (tempCenter != null) tempCenter.finish();
        if (tempCoolSpCenter != null) tempCoolSpCenter.finish();
        if (tempHeatSpCenter != null) tempHeatSpCenter.finish();
        if (humidityCenter != null) humidityCenter.finish();
        if (carbonDioxideCenter != null) carbonDioxideCenter.finish();
    }

    /**
     * Builds a black-backed icon for the hold-time controls. SPACE_TEMP_SP uses the thermometer
     * icon when there is no cooling setpoint and the heating icon when there is; a field without a
     * case yields null.
     */
    @Override
    protected ImageView ShowHoldTimeControlIconForField(String field) {
        ImageButton ibHoldTime = new ImageButton(this);
        ibHoldTime.setBackgroundColor(getResources().getColor(R.color.BLACK));

        switch (Fields.FromName(field)) {
            case SPACE_TEMP_SP:
                if(geSetpointCool == null)
                    ibHoldTime.setImageResource(R.drawable.ic_hold_thermo);
                else
                    ibHoldTime.setImageResource(R.drawable.ic_hold_heating);
                break;
            case SPACE_SP_COOLING:
                ibHoldTime.setImageResource(R.drawable.ic_hold_ac);
                break;
            case LIGHT_MODE:
                ibHoldTime.setImageResource(R.drawable.ic_hold_lights);
                break;
            case FAN_MODE:
                ibHoldTime.setImageResource(R.drawable.ic_hold_fan);
                break;
            case BLINDS_MODE:
                ibHoldTime.setImageResource(R.drawable.ic_hold_blinds);
                break;
            case OCCUPIED_MODE:
                ibHoldTime.setImageResource(R.drawable.ic_hold_occupy);
                break;
            case HUMIDITY_SP:
                ibHoldTime.setImageResource(R.drawable.ic_hold_humidity);
                break;
            case CARBON_DIOXIDE_SP:
                ibHoldTime.setImageResource(R.drawable.ic_hold_carbon);
                break;
            default:
                ibHoldTime = null;

        }

        return ibHoldTime;
    }
    /**
     * Events with more than one finger are reported as handled and not passed to the superclass.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {

        // consume multi-touch events
        if (motionEvent.getPointerCount() > 1) return true;

        return super.onTouchEvent(motionEvent);
    }

    private void initControlPoints() {
        controlPoints = new ArrayList<ImageButton>();
    }

    /**
     * Stops each button's fill-after fade before removing it, then empties the list so new buttons
     * start at index 0.
     */
    private void removePoints() {
        // remove control points
        for (ImageButton point : controlPoints) {
            point.clearAnimation();
            pointsLayout.removeView(point);
        }

        controlPoints.clear();
    }
}
