/*
 * Maps numeric object types to enum constants, each of which has a fixed explicit number.
 * FromValue folds two extra numbers, RCP_GRP and GROUP_ELEMENTS, into GRP, then scans the rest.
 * Anything unmatched returns INVALID instead of null.
 */
package com.zenvinor.common.bacnet;

public enum BACnetObjectType {

    AI(0),
    AO(1),
    AV(2),
    BI(3),
    BO(4),
    BV(5),
    AS(6),
    COMMAND(7),
    DEV(8),
    EVENT_ENROLLMENT(9),
    FILE(10),
    GROUP(11),
    LOOP(12),
    MI(13),
    MO(14),
    NOTIFICATION(15),
    PRG(16),
    SCHED(17),
    AVERAGING(18),
    MV(19),
    STL(20),
    LIFE_SAFETY_PNT(21),
    LIFE_SAFETY_ZONE(22),
    ACCUMULATOR(23),
    PULSE_CONVERTER(24),
    EVENT_LOG(25),
    GRP(26),
    TLM(27),
    BLO(55),
    VIEW(153),
    INVALID(-1);

    public static final int RCP_GRP = 132;
    public static final int GROUP_ELEMENTS = 296;

    private final int value;

    BACnetObjectType(int val){
        value = val;
    }

    public static BACnetObjectType FromValue(int value)
    {
        // FromValue(132), FromValue(296) and FromValue(26) all give GRP, but GRP.getValue()
        // returns 26, so 132 and 296 do not map back to themselves.
        if ( value == RCP_GRP || value == GROUP_ELEMENTS ) {
            return GRP;
        }

        for(BACnetObjectType e :values())
        {
            if(e.getValue() == value)
                return e;

        }
        // FromValue(-1) also yields INVALID, because the scan matches INVALID's own value of -1.
        return INVALID;
    }

    public int getValue(){
        return this.value;
    }

}
