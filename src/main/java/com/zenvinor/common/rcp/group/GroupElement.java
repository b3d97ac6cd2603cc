/*
 * Holds one element of a group display: the point it shows, as a PointInfo, plus screen
 * coordinates, colours, animation index, font size and two 2-byte limits. The hex-entry
 * constructor reads its list in a fixed order: 8 entries for PointInfo, the two text coordinates,
 * one packed 16-bit word, the high and low limits, then two more packed words. For group points it
 * then moves the panel data held in the limits into the PointName, and it works out a BACnet
 * mnemonic. GetEncodedUpdateString packs the first 12 of those bytes back and Base64-encodes them.
 * SetAccessResult and setRenderingInfo later fill in values from BACnet results, and the display
 * getters convert between Fahrenheit and Celsius to match the app's temperature setting.
 */
package com.zenvinor.common.rcp.group;

import android.util.Base64;

import com.zenvinor.common.bacnet.BACnetObjectType;
import com.zenvinor.common.bacnet.GroupMembersEnhanced.GroupMemberEnhancedInterface;
import com.zenvinor.common.bacnet.GroupMembersEnhanced.VisionGroupInterface;
import com.zenvinor.common.bacnet.TimedOverrides;
import com.zenvinor.common.bacnet.data.BACnetProprietary;
import com.zenvinor.common.base.Bit;
import com.zenvinor.common.base.BitArray;
import com.zenvinor.common.base.Decode;
import com.zenvinor.common.base.JobData;
import com.zenvinor.common.base.Macro;
import com.zenvinor.common.base.Mnemonic;
import com.zenvinor.common.base.TimeFormatter;
import com.zenvinor.common.base.Unit;
import com.zenvinor.common.rcp.EnumPointTypes;
import com.zenvinor.common.rcp.PointName;
import com.zenvinor.common.sysfile.Decimals;
import com.zenvinor.common.sysfile.Descriptors;
import com.zenvinor.common.sysfile.Hyperlink;
import com.zenvinor.myControl.myControlApp;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * GroupElement represents the point element of a Group
 * <p>
 * Once constructed, the basic point information can be accessed.
 */
public class GroupElement implements VisionGroupInterface,
        GroupMemberEnhancedInterface {

    /**
     * The encoded update is 8 PointInfo bytes, 2 text coordinate bytes and 1 packed 16-bit word,
     * for 8 + 2 + 2 = 12 bytes; the limits and the second and third words are not part of it.
     */
    private final int MODIFY_GROUP_ELEMENT_LEN = 12; // 12 bytes
    private PointInfo ptInfo;
    // Text coordinates and first packed 16-bit word
    private Integer txtYCoordinate;
    private Integer txtXCoordinate;
    /**
     * The first packed word, read from its top bit down, is laid out as follows: animationIdxLsb
     * is bit 15, msbpanel is bits 14-13, animationIdxMsb is bits 12-7, normalColor is bits 6-3 and
     * fontSize is bits 2-0; the parser and GetEncodedUpdateString both depend on this order.
     */
    private final int FONT_SIZE_LEN = 3;
    private BitArray fontSize;           // 3 bits
    private final int ANIMATION_MSB_LEN = 6;
    private BitArray animationIdxMsb;    // 6 bits
    private final int MSBPANEL_LEN = 2;
    private BitArray msbpanel;           // 2 bits
    private Bit animationIdxLsb;         // bool
    private final int COLOR_LEN = 4;
    private BitArray normalColor;        // 4 bits

    // High and low limits
    private final int HIGH_LOW_LIMIT_LEN = 2;
    /**
     * Each limit is a little-endian 16-bit value, with byte 0 low and byte 1 high; for group
     * points the high limit holds the panel number and the low limit holds the subpanel.
     */
    private final byte[] highLimit;   // 2 bytes
    private final byte[] lowLimit;    // 2 bytes

    // Second packed 16-bit word
    private Bit showUnits;               // bool
    /**
     * The second packed word, from the top bit down, is onHighColor in bits 15-12, gfxYCoordinate
     * in bits 11-2, doBox in bit 1 and showUnits in bit 0.
     */
    private Bit doBox;                   // bool
    private final int GFX_COORD_LEN = 10;
    private BitArray gfxYCoordinate;              // 10 bits
    private BitArray onHighColor;                 // 4 bits
    private Bit animationUnits;          // bool
    private Bit displayPoint;            // bool

    // Third packed 16-bit word
    private BitArray offLowColor;                 // 4 bits
    /**
     * The third packed word, from the top bit down, is gfxXCoordinate in bits 15-6, offLowColor in
     * bits 5-2, displayPoint in bit 1 and animationUnits in bit 0.
     */
    private BitArray gfxXCoordinate;              // 10 bits

    // ----------------------------------------------------------------
    public static final int MAX_GEL_XCOORD = 640;
    public static final int MAX_GEL_YCOORD = 480;
    // ----------------------------------------------------------------
    // Additional Stuff for Groups:
    protected int groupElementIndex; // fixed index in parent group
    /**
     * Together with the two booleans below, these values mark an element as a keyword rather than
     * a real point: both raw name bytes are 0, the digital/analog flag is false and the
     * auto/manual flag is true; see IsKeyword and MakeKeyword.
     */
    private final int KEYWORD_POINTNAME = 0; // pointname
    private final boolean KEYWORD_DIGITAL_ANALOG = false; // digitalAnalog bool
    private final boolean KEYWORD_AUTO_MANUAL = true;     // auto/manual bool
    // Hyperlink specific:
    public static final int HYPERLINK_BYTE_UNIT_INT = 85; // units byte
    // Mnemonic:
    private Mnemonic bacnetMnemonic = null;
    /**
     * These flags are only ever set through their setters and SetAccessResult; isInternal starts
     * true, so UpdateTimedOverride inside SetAccessResult depends only on the enhanced flag unless
     * SetInternal(false) is called.
     */
    private boolean isEnhanced = false;
    private boolean isInternal = true;
    private boolean needsRemoteLoad = false;
    private boolean accessResultUnits = false;

    /**
     * A value of -1 means no decimal count has come from rendering info, so GetDecimals falls back
     * to the Decimals table or to 1.
     */
    private int decimalPoints = -1;
    private EditInGroup editInGroup = EditInGroup.NO;
    private String displayNameText = null;
    /**
     * These stay at -1 until setRenderingInfo copies the point's increment and its ordered minimum
     * and maximum.
     */
    private double increment = -1;
    private double minValue = -1;
    private double maxValue = -1;

    // Rendering Info
    public static final int UNIT_DECIMAL_MAP_OFFSET_INDEX = 50;

    // ----------------------------------------------------------------
    // Build Method:
    public GroupElement() {
        // Every bit field gets an array of its fixed width, so the substring reads in the parsing
        // constructor and getInt in the encoder line up with the word layouts; with both text
        // coordinates at 0, a freshly built element counts as deleted.
        ptInfo = new PointInfo();
        txtYCoordinate = 0;
        txtXCoordinate = 0;
        fontSize = new BitArray(FONT_SIZE_LEN);
        normalColor = new BitArray(COLOR_LEN);
        animationIdxMsb = new BitArray(ANIMATION_MSB_LEN);
        msbpanel = new BitArray(MSBPANEL_LEN);
        animationIdxLsb = new Bit();
        showUnits = new Bit();
        doBox = new Bit();
        gfxYCoordinate = new BitArray(GFX_COORD_LEN);
        onHighColor = new BitArray(COLOR_LEN);
        animationUnits = new Bit();
        displayPoint = new Bit();
        offLowColor = new BitArray(COLOR_LEN);
        gfxXCoordinate = new BitArray(GFX_COORD_LEN);
        // The limit arrays are final, so they can only be assigned here; the parsing constructor
        // calls this() to get them, then fills them byte by byte.
        highLimit = new byte[HIGH_LOW_LIMIT_LEN];
        lowLimit = new byte[HIGH_LOW_LIMIT_LEN];
    }

    // Parses a group element from its hex byte strings
    public GroupElement(ArrayList<String> packets4Chars, String mnemonic) {
        // This runs first so that every BitArray, Bit and limit array exists before the parser
        // writes into it.
        this();

        int curCellPos = 0;

        // PointInfo reads its own 8 entries from the same list; parsing here skips those entries
        // and carries on from index 8.
        ptInfo = new PointInfo(packets4Chars, mnemonic); // PointInfo Packet
        // Text coordinates follow the 8 bytes of PointInfo
        curCellPos += 8;
        // Each list entry is one byte written as hex and parsed with radix 16. Indexes 8-19 are
        // the text Y and X, word 1 at 10-11, the high limit at 12-13, the low limit at 14-15, word
        // 2 at 16-17 and word 3 at 18-19. A list with fewer than 20 entries makes get throw, and a
        // non-hex entry makes valueOf throw.
        txtYCoordinate = Integer.valueOf(packets4Chars.get(curCellPos), 16);
        curCellPos++;
        txtXCoordinate = Integer.valueOf(packets4Chars.get(curCellPos), 16);
        curCellPos++;

        // 16 bits, high byte first
        String data4 = Decode.hexToBinary(packets4Chars.get(curCellPos + 1))
                + Decode.hexToBinary(packets4Chars.get(curCellPos));
        // curCellPos is now 12. The substring offsets below use curCellPos - (curCellPos - 1),
        // which always equals 1, so they do not depend on where the parse has got to.
        curCellPos += 2;

        // String index 0 is bit 15, the top bit, because the higher-index byte's binary text was
        // put first.
        animationIdxLsb.set(data4.substring(0, curCellPos - (curCellPos - 1))); // most significant bit
        msbpanel.setData(data4.substring((curCellPos - (curCellPos - 1)),
                MSBPANEL_LEN + (curCellPos - (curCellPos - 1))));
        animationIdxMsb.setData(data4.substring(((curCellPos - (curCellPos - 1)) + msbpanel.getSize()),
                ANIMATION_MSB_LEN + ((curCellPos - (curCellPos - 1)) + msbpanel.getSize())));
        normalColor.setData(data4.substring(
                ((curCellPos - (curCellPos - 1)) + msbpanel.getSize() + animationIdxMsb.getSize()),
                COLOR_LEN + ((curCellPos - (curCellPos - 1)) + msbpanel.getSize() + animationIdxMsb.getSize())));
        // fontSize takes string indexes 13-15, which are bits 2-0: the offset is 1 + 2 + 6 + 4 =
        // 13, and its end is 13 + 3 = 16.
        fontSize.setData(data4
                .substring(((curCellPos - (curCellPos - 1)) + msbpanel.getSize() + animationIdxMsb.getSize()
                + normalColor.getSize()), FONT_SIZE_LEN
                + ((curCellPos - (curCellPos - 1)) + msbpanel.getSize() + animationIdxMsb.getSize() + normalColor
                .getSize())));

        // The limit bytes are stored raw with byteValue, so an entry such as ff becomes -1;
        // Macro.UNSIGNED_BYTE turns them back into 0-255 whenever they are combined.
        highLimit[0] = Integer.valueOf(packets4Chars.get(curCellPos), 16).byteValue();
        curCellPos++;
        highLimit[1] = Integer.valueOf(packets4Chars.get(curCellPos), 16).byteValue();
        curCellPos++;
        lowLimit[0] = Integer.valueOf(packets4Chars.get(curCellPos), 16).byteValue();
        curCellPos++;
        lowLimit[1] = Integer.valueOf(packets4Chars.get(curCellPos), 16).byteValue();
        curCellPos++;

        // The second word is read the same way, high byte first; onHighColor takes string indexes
        // 0-3, gfxYCoordinate 4-13, doBox 14 and showUnits 15.
        data4 = Decode.hexToBinary(packets4Chars.get(curCellPos + 1)) + Decode.hexToBinary(packets4Chars.get(curCellPos));
        curCellPos += 2;
        onHighColor.setData(data4.substring(0, onHighColor.getSize()));
        gfxYCoordinate.setData(data4.substring(onHighColor.getSize(), onHighColor.getSize() + gfxYCoordinate.getSize()));
        doBox.set(data4.substring(onHighColor.getSize() + gfxYCoordinate.getSize(),
                onHighColor.getSize() + gfxYCoordinate.getSize() + 1));
        showUnits.set(data4.substring(onHighColor.getSize() + gfxYCoordinate.getSize() + 1,
                onHighColor.getSize() + gfxYCoordinate.getSize() + 1 + 1));

        // The third word is read the same way; gfxXCoordinate takes string indexes 0-9,
        // offLowColor 10-13, displayPoint 14 and animationUnits 15. Its four fields line up as 10
        // + 4 + 1 + 1 = 16 bits.
        String data3 = Decode.hexToBinary(packets4Chars.get(curCellPos + 1)) + Decode.hexToBinary(packets4Chars.get(curCellPos));
        curCellPos += 2;
        gfxXCoordinate.setData(data3.substring(0, gfxXCoordinate.getSize()));
        offLowColor.setData(data3.substring(gfxXCoordinate.getSize(),
                gfxXCoordinate.getSize() + offLowColor.getSize()));
        displayPoint.set(data3.substring(gfxXCoordinate.getSize() + offLowColor.getSize(),
                gfxXCoordinate.getSize() + offLowColor.getSize() + 1));
        animationUnits.set(data3.substring(gfxXCoordinate.getSize() + offLowColor.getSize() + 1,
                gfxXCoordinate.getSize() + offLowColor.getSize() + 1 + 1));

        // For group points the limits hold the panel and subpanel of the group
        if (!IsBACnet() && (Macro.UNSIGNED_BYTE(highLimit[0]) + (Macro.UNSIGNED_BYTE(highLimit[1]) * 256) != 0)) {
            // The limits are only read as panel data when the point is a group and the high limit
            // is not zero; for any other point type they are left as limits.
            if (PointType.FromRCP(ptInfo.getPointName().getPtType()).equals(PointType.GROUP)) {
                PointName name = ptInfo.getPointName();
                // For example, a high limit of bytes 0x05, 0x01 gives a panel of 5 + 1 * 256 =
                // 261.
                int panel = Macro.UNSIGNED_BYTE(highLimit[0]) + (Macro.UNSIGNED_BYTE(highLimit[1]) * 256);
                name.setPanel(panel);
                // the units byte holds the 1-based group index
                if (ptInfo.getUnits() != 0) {
                    // For example, a units byte of 3 gives group index 2; a units byte of 0 leaves
                    // the index as PointInfo parsed it.
                    name.setIndex(ptInfo.getUnits() - 1);
                }
                // Nothing changes when the low 7 bits are 0, as with 0 or 128. For 5, the value is
                // at most 128, so the net is SUB_NET_A with subpanel 5. For 131, the value is over
                // 128, so the net is SUB_NET_B and 131 - 128 = 3, which gives subpanel 3.
                int subpanel = Macro.UNSIGNED_BYTE(lowLimit[0]) + (Macro.UNSIGNED_BYTE(lowLimit[1]) * 256);
                if ((subpanel & 0x7F) > 0) {
                    if (subpanel <= 128) { // under 128
                        name.setNet(PointName.Network.SUB_NET_A);
                    } else { // over 128
                        name.setNet(PointName.Network.SUB_NET_B);
                        subpanel -= 128;
                    }
                    name.setSubPanel(subpanel & 0b1111111);
                }
            }
        }

        // only assign mnemonic if this point represents a local pointname
        if (!IsBACnet()) {
            // IsBACnet returns false in this class, so for plain elements both this call and the
            // limit block above always run.
            this.setBACnetMnemonic();
        }
    }

    // ----------------------------------------------------------------
    // set up the corresponding bac Net Mnemonic
    private void setBACnetMnemonic() {
        // Device number of the panel hosting this point, if known
        Mnemonic mneumonic = new Mnemonic(this.GetMnemonic());
        // The device number is looked up from this element's own mnemonic; a result of 0 or less
        // leaves bacnetMnemonic as it was, which is null for a new element.
        int deviceId = JobData.GetBACnetDeviceNumber(mneumonic);
        if (deviceId > 0) {
            BACnetObjectType objectType = null;
            // The object type comes from both the point type and the value kind; for example, an
            // analog input gives AI and a binary output gives BO. A variable, input or output that
            // is none of analog, binary or multistate gets no object type, so the mnemonic stays
            // as it was.
            switch (PointType.FromRCP(ptInfo.getPointName().getPtType())) {
                case VARIABLE:
                    if (IsAnalog()) {
                        objectType = BACnetObjectType.AV;
                    } else if (IsBinary()) {
                        objectType = BACnetObjectType.BV;
                    } else if (IsMultistate()) {
                        objectType = BACnetObjectType.MV;
                    }
                    break;
                case INPUT:
                    if (IsAnalog()) {
                        objectType = BACnetObjectType.AI;
                    } else if (IsBinary()) {
                        objectType = BACnetObjectType.BI;
                    } else if (IsMultistate()) {
                        objectType = BACnetObjectType.MI;
                    }
                    break;
                case OUTPUT:
                    if (IsAnalog()) {
                        objectType = BACnetObjectType.AO;
                    } else if (IsBinary()) {
                        objectType = BACnetObjectType.BO;
                    } else if (IsMultistate()) {
                        objectType = BACnetObjectType.MO;
                    }
                    break;
                // Loops, schedules, groups and the other types have no matching BACnet object
                // here, so the mnemonic is cleared.
                default:
                    bacnetMnemonic = null;
            }

            if (objectType != null) {
                // The new mnemonic text is the device number, then the object type's string form,
                // then the instance from the point's own mnemonic.
                bacnetMnemonic = new Mnemonic(Integer.toString(deviceId) + objectType
                        + mneumonic.instance);
            }
        }
    }

    // ----------------------------------------------------------------
    // PointInfo Packet Return
    public String GetEncodedUpdateString(boolean validate) {
        // Only the fields of the first packed word are encoded; the limits and the second and
        // third words are never sent in an update.
        byte[] rawData = new byte[MODIFY_GROUP_ELEMENT_LEN];

        // PointInfo
        byte[] ptInfoData = ptInfo.getRawData(validate); // validate
        int index = 0;
        // The first 8 bytes are copied as PointInfo produced them, with validation done inside
        // getRawData when validate is true.
        for (; index < 8; index++) {
            rawData[index] = ptInfoData[index];
        }
        // Only the low 8 bits of each text coordinate go out, so a value of 300 is sent as 300 &
        // 0xFF = 44.
        rawData[index++] = (byte) (txtYCoordinate & 0b11111111); // Text Y
        // Coordinate
        rawData[index++] = (byte) (txtXCoordinate & 0b11111111); // Text X
        // Coordinate

        int value16 = 0;
        int fontSizeBits = 0;
        int normalColorBits = 0;
        int animationMsbBits = 0;
        int animationLsbBits = 0;

        // zeroPow is the bit position where the next field starts. fontSize starts at bit 0,
        // normalColor at 3 and animationIdxMsb at 7; after the two skipped msbpanel bits,
        // animationIdxLsb starts at 7 + 6 + 2 = 15.
        int zeroPow = 0;
        int skippedBits = 0;

        fontSizeBits += fontSize.getInt() * (int) (Math.pow(2, zeroPow));
        zeroPow += fontSize.getSize();

        normalColorBits += normalColor.getInt() * (int) (Math.pow(2, zeroPow));
        zeroPow += normalColor.getSize();

        animationMsbBits += animationIdxMsb.getInt() * (int) (Math.pow(2, zeroPow));
        skippedBits = 1 + 1; // the two msbpanel bits are left as zero
        zeroPow += skippedBits + animationIdxMsb.getSize();

        // For example, fontSize 5, normalColor 2, animationIdxMsb 0 and animationIdxLsb 1 give 5 +
        // 2 * 8 + 0 + 32768 = 32789, which is 0x8015.
        animationLsbBits += animationIdxLsb.getBit() * (int) (Math.pow(2, zeroPow));

        value16 = fontSizeBits + normalColorBits + animationMsbBits + animationLsbBits;

        // The word is written low byte first to match how the parser reads it, so 0x8015 becomes
        // the bytes 0x15 then 0x80.
        rawData[index++] = (byte) (value16 & 0x00FF);
        rawData[index++] = (byte) ((value16 & 0xFF00) >> 8);

        // NO_WRAP keeps the Base64 text on one line with no line terminator.
        return Base64.encodeToString(rawData, Base64.NO_WRAP | Base64.NO_CLOSE);
    }

    // ----------------------------------------------------------------
    // Getters and Setters for Each Object
    public PointInfo getPtInfo() {
        // This returns the held PointInfo itself, so changes made through it show up in later
        // encoding and display calls.
        return ptInfo;
    }

    public void setPtInfo(PointInfo ptInfo) {
        this.ptInfo = ptInfo;
    }

    public Integer getTxtYCoordinate() {
        return txtYCoordinate;
    }

    public void setTxtYCoordinate(Integer txtYCoordinate) {
        this.txtYCoordinate = txtYCoordinate;
    }

    public Integer getTxtXCoordinate() {
        return txtXCoordinate;
    }

    public void setTxtXCoordinate(Integer txtXCoordinate) {
        this.txtXCoordinate = txtXCoordinate;
    }

    public BitArray getFontSize() {
        return fontSize;
    }

    /**
     * A replacement must keep the 3-bit width, because the encoder places each field by its size;
     * a wider array would run into the neighbouring bits.
     */
    public void setFontSize(BitArray fontSize) {
        this.fontSize = fontSize;
    }

    public BitArray getNormalColor() {
        return normalColor;
    }

    public void setNormalColor(BitArray normalColor) {
        this.normalColor = normalColor;
    }

    public BitArray getAnimationIdxMsb() {
        return animationIdxMsb;
    }

    public void setAnimationIdxMsb(BitArray animationIdxMsb) {
        this.animationIdxMsb = animationIdxMsb;
    }

    public BitArray getMsbpanel() {
        return msbpanel;
    }

    public void setMsbpanel(BitArray msbpanel) {
        this.msbpanel = msbpanel;
    }

    public Bit getAnimationIdxLsb() {
        return animationIdxLsb;
    }

    public void setAnimationIdxLsb(Bit animationIdxLsb) {
        this.animationIdxLsb = animationIdxLsb;
    }

    public Bit getShowUnits() {
        return showUnits;
    }

    public void setShowUnits(Bit showUnits) {
        this.showUnits = showUnits;
    }

    public Bit getDoBox() {
        return doBox;
    }

    public void setDoBox(Bit doBox) {
        this.doBox = doBox;
    }

    public BitArray getGfxYCoordinate() {
        return gfxYCoordinate;
    }

    public void setGfxYCoordinate(BitArray gfxYCoordinate) {
        this.gfxYCoordinate = gfxYCoordinate;
    }

    public BitArray getOnHighColor() {
        return onHighColor;
    }

    public void setOnHighColor(BitArray onHighColor) {
        this.onHighColor = onHighColor;
    }

    public Bit getAnimationUnits() {
        return animationUnits;
    }

    public void setAnimationUnits(Bit animationUnits) {
        this.animationUnits = animationUnits;
    }

    public Bit getDisplayPoint() {
        return displayPoint;
    }

    public void setDisplayPoint(Bit displayPoint) {
        this.displayPoint = displayPoint;
    }

    public BitArray getOffLowColor() {
        return offLowColor;
    }

    public void setOffLowColor(BitArray offLowColor) {
        this.offLowColor = offLowColor;
    }

    public BitArray getGfxXCoordinate() {
        return gfxXCoordinate;
    }

    public void setGfxXCoordinate(BitArray gfxXCoordinate) {
        this.gfxXCoordinate = gfxXCoordinate;
    }

    // ----------------------------------------------------------------
    // Additional Functionality:

    /**
     * A GroupElement should be considered deleted if its Y coordinate == 0
     *
     * @return true if this GroupElement should be considered deleted
     */
    public boolean IsDeleted() {
        // Only the text Y coordinate decides this; any element built with the default constructor
        // counts as deleted until the coordinate is set.
        return txtYCoordinate == 0;
    }

    /**
     * Returns a formatted string point value, rounded to the decimal places
     * given for the point. Returns the value for analog points and the state
     * text for digital points.
     *
     * @return String representing the value of the point
     */
    public String GetDisplayValue() {
        int numDecimals = GetDecimals();
        return getDisplayValue(numDecimals);
    }

    @Override
    public int GetDecimals() {
        // An explicit count from rendering info wins. Otherwise analog points parse the Decimals
        // table entry for this element, and binary and multistate points use 1.
        int numDecimals = decimalPoints;
        if (numDecimals == -1) {
            if (IsAnalog()) {
                numDecimals = Integer.parseInt(Decimals.get(this));
            } else {
                numDecimals = 1;
            }
        }
        return numDecimals;
    }

    public int GetUnitIndex() {
        return ptInfo.getUnits();
    }

    /**
     * Returns a formatted string point value, rounded to the decimal places
     * specified. Returns the value for analog points and the state text for
     * digital points.
     *
     * @param numDecimals number of decimal places to round the value; Negative
     *                    values will be considered 'unknown' and the decimal
     *                    places given for the point are used
     * @return String representing the value of the point
     */
    public String GetDisplayValue(int numDecimals) {
        // Zero is a valid count, so only a negative number falls back to the point's own decimal
        // count.
        if (numDecimals >= 0) {
            return getDisplayValue(numDecimals);
        } else {
            return GetDisplayValue();
        }
    }

    protected String getDisplayValue(int numDec) {
        String displayVal = "";

        // If this point represents an analog value
        if (IsAnalog()) {
            // For example, numDec 2 builds the pattern %.2f, so 21.456 shows as 21.46;
            // String.format uses the default locale, so the decimal separator follows it.
            String rounder = "%." + numDec + "f";
            float value = getPtInfo().getfValue();

            String units = Unit.GetAnalogUnit(this);

            // The value is converted only when the point's unit and the user's temperature setting
            // differ; any other unit keeps the stored value.
            if (units.equals("unit_analog_fahrenheit") || units.equals("unit_analog_celsius")) {
                if (units.equals("unit_analog_fahrenheit") && myControlApp.GetTemperatureUnitSetting(units).equals("unit_analog_celsius")) {
                    value = Decode.fahrenheitToCelsius(getPtInfo().getfValue());
                } else if (units.equals("unit_analog_celsius") && myControlApp.GetTemperatureUnitSetting(units).equals("unit_analog_fahrenheit")) {
                    value = Decode.celsiusToFahrenheit(getPtInfo().getfValue());
                }
            }

            // Time units are formatted by TimeFormatter rather than rounded, so numDec has no
            // effect on them.
            if (units.equals("unit_analog_time")) {
                displayVal = TimeFormatter.getFormatedTime(value);
            } else {
                displayVal = String.format(rounder, value);
            }

        } else {
            // Not Analog;
            displayVal = Unit.GetDigitalState(getPtInfo());

        }

        return displayVal;
    }

    public String GetDisplayUnit() {
        String unit = "";

        // Non-analog points always return an empty unit string, which makes the unit checks
        // further down return false for them.
        if (IsAnalog()) {
            unit = getAnalogUnits();

            // The unit is swapped the same way getDisplayValue swaps the value, so a displayed
            // value and its unit always agree.
            if (unit.equals("unit_analog_fahrenheit") && myControlApp.GetTemperatureUnitSetting(unit).equals("unit_analog_celsius")) {
                unit = "unit_analog_celsius";
            } else if (unit.equals("unit_analog_celsius") && myControlApp.GetTemperatureUnitSetting(unit).equals("unit_analog_fahrenheit")) {
                unit = "unit_analog_fahrenheit";
            }
        }

        return unit;
    }

    protected String getAnalogUnits() {
        return Unit.GetAnalogUnit(this);
    }

    /**
     * Returns the display name set by the rendering info, otherwise the
     * description from the descriptors, otherwise the mnemonic.
     *
     * @return String representing the point name, or mnemonic if no
     * description is known.
     */
    public String GetDisplayName() {
        // The mnemonic is the last fallback; a display name from rendering info wins over the
        // descriptor, and an empty descriptor keeps the mnemonic.
        String ret = GetMnemonic();
        String text = null;
        if (displayNameText != null && !displayNameText.isEmpty()) {
            text = displayNameText;
        } else {
            text = Descriptors.Get(ret, IsBACnet());
        }
        if (!text.isEmpty()) {
            ret = text;
        }
        return ret;
    }

    /**
     * Updates the current value of this point with one retrieved from the BACnet
     * network
     *
     * @param fValue the new value, in the temperature unit shown to the user
     */
    public void UpdateDisplayValue(float fValue) {
        //must translate temperature units before storing retrieved count
        String units = Unit.GetAnalogUnit(this);
        // This is the reverse of getDisplayValue: a value typed in the user's scale is turned back
        // into the point's own scale before it is stored.
        if (units.equals("unit_analog_fahrenheit") && myControlApp.GetTemperatureUnitSetting(units).equals("unit_analog_celsius")) {
            fValue = Decode.celsiusToFahrenheit(fValue);
        } else if (units.equals("unit_analog_celsius") && myControlApp.GetTemperatureUnitSetting(units).equals("unit_analog_fahrenheit")) {
            fValue = Decode.fahrenheitToCelsius(fValue);
        }
        getPtInfo().setfValue(fValue);
    }

    /**
     * Returns the Timed Override count of an Enhanced Group Member; Note that
     * checking for existence of the value in the static TimedOverrides map will
     * return call on any point type. Ensure this call is used only in
     * appropriate circumstances.
     *
     * @return timed override count as an integer, or -2 if there is none
     */
    public int GetTimedOverride() {
        // -2 is returned when there is no BACnet mnemonic; otherwise the result is whatever
        // TimedOverrides holds for the mnemonic's text.
        Mnemonic m = GetBACnetMnemonic();
        if (m != null) {
            return TimedOverrides.GetValue(m.toString());
        }
        return -2;
    }

    /**
     * Stores the Timed Override count of this point
     */
    public void UpdateTimedOverride(float timedOverride) {
        Mnemonic m = GetBACnetMnemonic();
        if (m != null) {
            // The float is cast to int, which cuts off the fraction, so 2.9 is stored as 2.
            TimedOverrides.SetValue(m.toString(), (int) timedOverride);
        }
    }

    /**
     * Returns the existence of the a Timed Override value for an Enhanced Group Member for a given point.
     *
     * @return boolean -- true if member has Timed Override; false if not.
     */
    public boolean HasTimedOverride() {
        // The result depends only on the -2 value above, so it follows whatever
        // TimedOverrides.GetValue returns for this mnemonic.
        return GetTimedOverride() != -2;
    }

    /**
     * Returns the existence of a priority array for a point; outputs have one,
     * variables have one unless only priority values are asked for.
     *
     * @param priorityValueOnly when true, variables are not counted
     * @return true if the point has a priority array
     */
    public boolean HasPriorityArray(boolean priorityValueOnly) {
        // With priorityValueOnly false, both variables and outputs return true; with it true, only
        // outputs do.
        if (!priorityValueOnly && GetPointType().equals(PointType.VARIABLE)) {
            return true;
        } else {
            return GetPointType().equals(PointType.OUTPUT);
        }
    }

    // Hyperlinks:
    public String GetHyperlink(String mnemonic) {
        // groupElementIndex must be set through SetGroupElementIndex first, because the lookup
        // uses the element's fixed slot and not the mnemonic alone.
        return Hyperlink.get(mnemonic, groupElementIndex);
    }

    // boolean functions verifying the existence of pointname and
    // digitalanalog/automanual
    public boolean IsKeyword() {
        // The first two raw name bytes are compared with the int 0; a byte of 0 equals 0, so these
        // checks pass only for zero bytes.
        return (ptInfo.getPointName().getRawData()[0] == KEYWORD_POINTNAME
                && ptInfo.getPointName().getRawData()[1] == KEYWORD_POINTNAME
                && ptInfo.getbDigitalAnalog().getBool() == KEYWORD_DIGITAL_ANALOG
                && ptInfo.getbAutoManual().getBool() == KEYWORD_AUTO_MANUAL);
    }

    public void MakeKeyword() {
        // The panel, type and index are set through PointName's setters; whether this makes the
        // raw bytes that IsKeyword reads zero depends on PointName.
        ptInfo.getPointName().setPanel(0);
        ptInfo.getPointName().setType(0);
        ptInfo.getPointName().setIndex(0);
        ptInfo.setbDigitalAnalog(new Bit(KEYWORD_DIGITAL_ANALOG));
        ptInfo.setbAutoManual(new Bit(KEYWORD_AUTO_MANUAL));
    }

    public boolean IsHyperlink() {
        // A hyperlink is a keyword element whose units byte is 85.
        return (IsKeyword() && ptInfo.getUnits() == HYPERLINK_BYTE_UNIT_INT);
    }

    @Override
    public boolean equals(Object object) {
        // The fields are checked in four groups, and a mismatch in any group gives false.
        // groupElementIndex, the mnemonic, the flags and the rendering info are not compared.
        GroupElement otherElement = (GroupElement) object;

        boolean ret = true;

        if (!this.ptInfo.equals(otherElement.ptInfo)) {
            ret = false;
        } else if (!this.txtYCoordinate.equals(otherElement.txtYCoordinate)) {
            ret = false;
        } else if (!this.txtXCoordinate.equals(otherElement.txtXCoordinate)) {
            ret = false;
        } else if (!this.fontSize.equals(otherElement.fontSize)) {
            ret = false;
        } else if (!this.normalColor.equals(otherElement.normalColor)) {
            ret = false;
        } else if (!this.animationIdxMsb.equals(otherElement.animationIdxMsb)) {
            ret = false;
        } else if (!this.msbpanel.equals(otherElement.msbpanel)) {
            ret = false;
        } else if (!this.animationIdxLsb.equals(otherElement.animationIdxLsb)) {
            ret = false;
        }

        if (!Arrays.equals(this.highLimit, otherElement.highLimit)) {
            ret = false;
        } else if (!Arrays.equals(this.lowLimit, otherElement.lowLimit)) {
            ret = false;
        }

        if (!this.showUnits.equals(otherElement.showUnits)) {
            ret = false;
        } else if (!this.doBox.equals(otherElement.doBox)) {
            ret = false;
        } else if (!this.gfxYCoordinate.equals(otherElement.gfxYCoordinate)) {
            ret = false;
        } else if (!this.onHighColor.equals(otherElement.onHighColor)) {
            ret = false;
        } else if (!this.animationUnits.equals(otherElement.animationUnits)) {
            ret = false;
        } else if (!this.displayPoint.equals(otherElement.displayPoint)) {
            ret = false;
        }

        if (!this.offLowColor.equals(otherElement.offLowColor)) {
            ret = false;
        } else if (!this.gfxXCoordinate.equals(otherElement.gfxXCoordinate)) {
            ret = false;
        }

        return ret;
    }

    public Mnemonic GetBACnetMnemonic() {
        // This is null until setBACnetMnemonic finds a device number and a matching object type.
        return bacnetMnemonic;
    }

    public String GetMnemonic() {
        PointName data = ptInfo.getPointName();
        // msbpanel is passed along so the point name can include those panel bits in the mnemonic.
        return data.getMnemonic(msbpanel);
    }

    public String GetPanelString() {
        PointName data = ptInfo.getPointName();
        return data.getPanelString(msbpanel);
    }

    public Boolean IsBACnet() {
        // Every branch in this class that checks IsBACnet treats the element as a local point.
        return false;
    }

    public PointType GetPointType() {
        // This is null for point types that FromRCP does not list, or for a null type.
        return PointType.FromRCP(getPtInfo().getPointName().getPtType());
    }

    public boolean IsAnalog() {
        return getPtInfo().isAnalog();
    }

    public boolean IsMultistate() {
        return getPtInfo().isMultistate();
    }

    public boolean IsBinary() {
        return getPtInfo().isBinary();
    }

    public boolean HasRemoteProperties() {
        PointType type = GetPointType();
        // Hyperlinks and unmapped types are excluded first, so only real variables, inputs and
        // outputs report remote properties.
        if (IsHyperlink() || type == null) {
            return false;
        }
        return type.equals(PointType.VARIABLE) ||
                type.equals(PointType.INPUT) ||
                type.equals(PointType.OUTPUT);
    }

    public boolean hasTemperatureUnits() {
        // These checks use the displayed unit, so they give the same answer whichever temperature
        // scale the user picked.
        if (GetDisplayUnit().equals("unit_analog_celsius")
                || GetDisplayUnit().equals("unit_analog_fahrenheit")) {
            return true;
        }
        return false;
    }

    public boolean hasHumidityUnits() {
        if (GetDisplayUnit().equals("unit_analog_percent")
                || GetDisplayUnit().equals("unit_analog_percentrh")) {
            return true;
        }
        return false;
    }

    public boolean hasCO2Units() {
        if (GetDisplayUnit().equals("unit_analog_ppm")) {
            return true;
        }
        return false;
    }

    public boolean IsEnhanced() {
        return isEnhanced;
    }

    public void SetEnhanced(boolean isMember) {
        isEnhanced = isMember;
    }

    public void SetInternal(boolean isMember) {
        isInternal = isMember;
    }

    public boolean IsInternal() {
        return isInternal;
    }

    public boolean NeedsRemoteLoad() {
        return needsRemoteLoad;
    }

    public void SetNeedsRemoteLoad(boolean value) {
        needsRemoteLoad = value;
    }

    @Override
    public void SetAccessResult(BACnetProprietary.AccessResultValues accessResultValues) {
        int data;
        // An analog value of -1 means the result did not say; the current analog flag is kept.
        // This reads the old ptInfo, so it must happen before ptInfo is replaced below.
        if (accessResultValues.analog == -1) {
            data = IsAnalog() ? 1 : 0;
        } else {
            data = accessResultValues.analog;
        }

        // The RCP unit wins over the BACnet unit; when neither is known the units stay 0 and the
        // flag is not set, so rendering info may still set units later.
        int units = 0;
        boolean validUnits = validUnits(accessResultValues);
        if (validUnits) {
            if (accessResultValues.gelRcpUnit != -1) {
                units = accessResultValues.gelRcpUnit;
            } else {
                units = accessResultValues.bacUnits;
            }
            accessResultUnits = true;
        }

        // if BACnet point doesn't support Auto/Manual, we need to pull it via rcp...
        if (accessResultValues.manual == -1) {
            // This only ever sets the flag; clearing it is left to SetNeedsRemoteLoad.
            needsRemoteLoad = true;
        }

        // This runs before ptInfo is replaced, but the lookup depends only on the BACnet mnemonic,
        // which is not changed here.
        if (IsEnhanced() && IsInternal()) {
            UpdateTimedOverride(accessResultValues.timedOverride);
        }

        // The whole PointInfo is rebuilt from the access result, so any name data the parsing
        // constructor put into the old one is not carried over.
        ptInfo = new PointInfo(accessResultValues.propertyValue,
                units,
                accessResultValues.manual,
                accessResultValues.decommissioned,
                accessResultValues.security,
                data);
    }

    protected boolean validUnits(BACnetProprietary.AccessResultValues accessResultValues) {
        // Units count as known when either source is something other than -1.
        return accessResultValues.gelRcpUnit != -1 || accessResultValues.bacUnits != -1;
    }

    // ----------------------------------------------------------------
    // BACnet Specific Functions

    /**
     * Performs additional renderings based on BACnet Specific Properties
     *
     * @param point RenderingInfoPoint representing a point in relation to a proprietary object
     */
    @Override
    public void setRenderingInfo(BACnetProprietary.RenderingInfoPoint point) {
        // A null point changes nothing.
        if (point != null) {
            // decimal points for analog
            if (IsAnalog() && point.decimalRange.decimalPoints != -1) {
                // For analog points a decimal count of -1 keeps the earlier setting. For binary
                // and multistate points the same record's range is used as units instead, unless
                // SetAccessResult has already supplied units.
                decimalPoints = point.decimalRange.decimalPoints;
            } else if ((IsBinary() || IsMultistate())
                    && point.decimalRange.range != -1
                    && !accessResultUnits) { // units for Digital Values
                ptInfo.setUnits(point.decimalRange.range);
            }

            // set edit in group
            editInGroup = EditInGroup.FromValue(point.editInGroup);

            // set DisplayeNameText
            displayNameText = point.displayNameText;

            // set minValue, maxValue, and Increment
            increment = point.increment;
            // The bounds are stored in order, so a minimum of 90 and a maximum of 50 become a
            // minimum of 50 and a maximum of 90.
            if (point.minimumValue <= point.maximumValue) {
                minValue = point.minimumValue;
                maxValue = point.maximumValue;
            } else {
                minValue = point.maximumValue;
                maxValue = point.minimumValue;
            }
        }
    }

    @Override
    public EditInGroup GetEditInGroup() {
        return editInGroup;
    }

    public double GetIncrement() {
        String units = Unit.GetAnalogUnit(this);
        double ret = increment;
        // A step size is converted with the increment conversions, not the absolute-temperature
        // ones, because a change in degrees has no zero offset to shift.
        if (units.equals("unit_analog_fahrenheit") && myControlApp.GetTemperatureUnitSetting(units).equals("unit_analog_celsius")) {
            ret = Decode.fahrenheitToCelsiusIncrement((float) increment);
        } else if (units.equals("unit_analog_celsius") && myControlApp.GetTemperatureUnitSetting(units).equals("unit_analog_fahrenheit")) {
            ret = Decode.celsiusToFahrenheitIncrement((float) increment);
        }
        return ret;
    }

    public double GetMinValue() {
        String units = Unit.GetAnalogUnit(this);
        double ret = minValue;
        // When both bounds are 0 the range is treated as unset and returned unconverted; otherwise
        // the bound is converted the same way as displayed values.
        if (minValue != 0 || maxValue != 0) {
            if (units.equals("unit_analog_fahrenheit") && myControlApp.GetTemperatureUnitSetting(units).equals("unit_analog_celsius")) {
                ret = Decode.fahrenheitToCelsius((float) minValue);
            } else if (units.equals("unit_analog_celsius") && myControlApp.GetTemperatureUnitSetting(units).equals("unit_analog_fahrenheit")) {
                ret = Decode.celsiusToFahrenheit((float) minValue);
            }
        }
        return ret;
    }

    public double GetMaxValue() {
        String units = Unit.GetAnalogUnit(this);
        double ret = maxValue;
        if (minValue != 0 || maxValue != 0) {
            if (units.equals("unit_analog_fahrenheit") && myControlApp.GetTemperatureUnitSetting(units).equals("unit_analog_celsius")) {
                ret = Decode.fahrenheitToCelsius((float) maxValue);
            } else if (units.equals("unit_analog_celsius") && myControlApp.GetTemperatureUnitSetting(units).equals("unit_analog_fahrenheit")) {
                ret = Decode.celsiusToFahrenheit((float) maxValue);
            }
        }
        return ret;
    }

    /**
     * Only relevant to internal points
     */
    public int GetUnitStartIndex() {
        // For example, a value of 5 gives 4 and 4 gives 4; a negative odd value such as -3 gives
        // -3 - (-1) = -2, because Java's remainder keeps the sign.
        if (!this.IsBACnet() && this.IsBinary()) {
            int val = this.ptInfo.getfValue().intValue();
            return val - (val % 2);
        }
        return 0;
    }

    public void SetGroupElementIndex(int index) {
        // This index is the slot that GetHyperlink looks up.
        this.groupElementIndex = index;
    }

    public enum PointType {
        INPUT, OUTPUT, VARIABLE, LOOP, SCHEDULE, CALENDAR, ARRAY, GROUP, PROGRAM, RUNTIME, TREND;

        public static PointType FromRCP(EnumPointTypes ptType) {
            // Several RCP variable and runtime codes map to one type each. Codes not listed here,
            // and a null argument, return null, so callers must allow for it.
            if (ptType != null) {
                switch (ptType) {
                    case VAR_MAIN_B:
                    case VAR_SUB_B:
                    case VAR_SUB_C:
                    case VAR_SUB_D:
                    case VAR_A: {
                        return PointType.VARIABLE;
                    }
                    case OUT:
                        return PointType.OUTPUT;
                    case IN:
                        return PointType.INPUT;
                    case CON:
                        return PointType.LOOP;
                    case WS:
                        return PointType.SCHEDULE;
                    case AS:
                        return PointType.CALENDAR;
                    case PRG:
                        return PointType.PROGRAM;
                    case RT_A:
                    case RT:
                        return PointType.RUNTIME;
                    case TL:
                        return PointType.TREND;
                    case GRP:
                        return PointType.GROUP;
                    case AY:
                        return PointType.ARRAY;
                }
            }
            return null;
        }

        public static PointType FromBACnet(BACnetObjectType bacnetObjectType) {
            if (bacnetObjectType != null) {
                // All analog, binary and multistate forms of a BACnet kind map to the same point
                // type. Types not listed here, and a null argument, return null.
                switch (bacnetObjectType) {
                    case AI:
                    case BI:
                    case MI:
                        return PointType.INPUT;
                    case AO:
                    case BO:
                    case BLO:
                    case MO:
                        return PointType.OUTPUT;
                    case AV:
                    case BV:
                    case MV:
                        return PointType.VARIABLE;
                    case GRP:
                    case GROUP:
                        return PointType.GROUP;
                    case LOOP:
                        return PointType.LOOP;
                    case SCHED:
                        return PointType.SCHEDULE;
                    case AS:
                        return PointType.CALENDAR;
                    case TLM:
                    case STL:
                        return PointType.TREND;
                    case PRG:
                        return PointType.PROGRAM;
                }
            }
            return null;

        }


    }

}
