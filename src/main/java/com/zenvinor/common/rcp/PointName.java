/*
 * Holds one 16-bit point name and converts it between raw bytes, decoded fields and display text.
 * The setters keep raw in step with panel, type and index. fromBin decodes raw input and then,
 * using the panel's mnemonic, remaps references that cross between the main net and its two sub
 * nets. getRawData(true) reverses that remapping, and getMnemonic and getPanelString render the
 * name by net. groupPanel is set only in fromBin and is read later by getRealPanel.
 */
package com.zenvinor.common.rcp;

import com.zenvinor.common.base.BitArray;
import com.zenvinor.common.base.Decode;
import com.zenvinor.common.base.Mnemonic;

import java.util.ArrayList;

public final class PointName
{
    public enum Network
    {
        MAIN_NET, SUB_NET_A, SUB_NET_B
    }

    /**
     * MAX_NUMBER is the count of 7-bit index values; a group panel above MAX_RCP_MAIN is ignored.
     */
    private final int MAX_NUMBER = 128, MAX_RCP_MAIN = 124;
    /*
     * Bit layout of the raw 16 bit point name:
     * panel in the top 5 bits, type in the next 4 bits, number in the low 7 bits.
     */
    private final int PANEL_MASK = 0xF800, TYPE_MASK = 0x0780, NUM_MASK = 0x007F;
    private final int PANEL_OFFSET = 11, TYPE_OFFSET = 7, NUM_OFFSET = 0;
    
    /**
     * Points per sub-panel in each reference range; with iBase 0 and 128 index values, a bank size
     * of 8 gives 16 sub-panels per panel step.
     */
    private final int VAR_BANK_SIZE = 32, VAR2_BANK_SIZE = 16, PRG_BANK_SIZE = 5, WS_BANK_SIZE = 4, GRP_BANK_SIZE = 4;
    private final int AS_BANK_SIZE = 2, BANK_SIZE = 8, HOST_REF_BANK = 16, PANEL_BANK_SIZE = 32;
    
    /**
     * All ones in every field; together they make raw 0xFFFF.
     */
    private final int INVALID_PANEL = 31, INVALID_TYPE = 15, INVALID_INDEX = 127;
    
    private int panel;
    private int type;
    private int index;
    /**
     * Set from the input in fromBin and by the setters; the remapping in fromBin writes panel,
     * type and index directly, so raw keeps the value as received.
     */
    private int raw;
    /**
     * The mnemonic's main panel for a main-net mnemonic, otherwise its sub panel; reset to 0 when
     * above 124.
     */
    private int groupPanel;
    /**
     * Main panel of a sub-panel mnemonic, 0 otherwise; a host reference takes this as its panel.
     */
    private int host;
    private int subPanel;
    private Network net;

    public PointName()
    {
    	this.setInvalid();
    	this.net = Network.MAIN_NET;
    }
    
    /**
     * Compares panel, type, index, subPanel and net; raw, host and groupPanel are left out.
     */
    public boolean equals(Object o)
    {
    	final PointName p = (PointName)o;
    	return (( this.panel == p.panel) && 
    			( this.type == p.type) && 
    			( this.index == p.index) &&
    			( this.subPanel == p.subPanel ) && 
    			( this.net.equals( p.net ) ));
    }

    public int getPanel()
    {
        return this.panel;
    }

    public void setPanel(int panel)
    {
        this.panel = panel;
        // Clears the panel bits and adds the new ones; only the low 5 bits reach raw, e.g. panel
        // 33 gives 33<<11 = 0x10800, masked to 0x0800, while the field keeps 33.
        this.raw -= this.raw & PANEL_MASK;
        this.raw += (panel << PANEL_OFFSET) & PANEL_MASK;
    }

    public int getType()
    {
        return this.type;
    }

    public void setType(int type)
    {
        this.type = type;
        this.raw -= this.raw & TYPE_MASK;
        this.raw += (type << TYPE_OFFSET) & TYPE_MASK;
    }

    public int getIndex()
    {
        return this.index;
    }

    public void setIndex(int index)
    {
        this.index = index;
        this.raw -= this.raw & NUM_MASK;
        this.raw += (index << NUM_OFFSET) & NUM_MASK;
    }

    public int getSubPanel()
    {
        return this.subPanel;
    }

    public void setSubPanel(int sub_panel)
    {
    	this.subPanel = sub_panel;
    }
    
    public Network getNet()
    {
        return this.net;
    }
    
    public void setNet(Network n)
    {
    	this.net = n;
    }
    
    public boolean isValid()
    {
        // Only the full all-ones triple counts as invalid; a single all-ones field is still valid.
        if ((this.panel == INVALID_PANEL) && (this.type == INVALID_TYPE) && (this.index == INVALID_INDEX))
        {
            return false;
        }

        return true;
    }
    
    public void setInvalid()
    {
        this.setPanel(INVALID_PANEL);
        this.setType(INVALID_TYPE);
        this.setIndex(INVALID_INDEX);
    }

    public void fromHex(ArrayList<String> input, String panelMnemonic)
    {
        // The second byte holds the high bits, so it goes first in the binary string
        fromBin(Decode.hexToBinary(input.get(1)) + Decode.hexToBinary(input.get(0)), panelMnemonic);
    }

    public void fromBin(String raw_value, String panelMnemonic)
    {
        try
        {
            // Expects exactly 16 binary digits. A non-binary string makes the name invalid.
            this.raw = Integer.parseInt(raw_value, 2);
            // Example: "0000100010000011" gives panel 1, type 1 and index 3, the same split as the
            // masks.
            this.panel = Integer.parseInt(raw_value.substring(0, 5), 2);
            this.type = Integer.parseInt(raw_value.substring(5, 9), 2);
            this.index = Integer.parseInt(raw_value.substring(9, 16), 2);
        }
        catch (NumberFormatException e)
        {
            this.setInvalid();
        }
        
        Mnemonic panelMne = new Mnemonic(panelMnemonic);
        
        // A mnemonic with no sub part names a main-net panel: no host, and the main number is the
        // group panel.
        if (panelMne.sub == 0)
        {
            this.host = 0;
            this.groupPanel = panelMne.main;
        }
        else
        {
            this.host = panelMne.main;
            this.groupPanel = panelMne.sub;
        }

        if (this.groupPanel > MAX_RCP_MAIN)
        {
            this.groupPanel = 0;
        }
        
        // On the main net the ranges below are tried in order and the first match wins; each match
        // has already rewritten subPanel, index and net, so only the real type is set here.
        if (this.isValid())
        {
            // Check references to point on other panels
            if (panelMne.sub == 0)
            {
                if (this.checkSubnetReference(EnumPointTypes.VAR_SUB_D.getPointType(),
                    EnumPointTypes.VAR_SUB_C.getPointType(), 0, 30, VAR_BANK_SIZE))
                {
                    this.type = EnumPointTypes.VAR_A.getPointType();
                }
                else if (this.checkSubnetReference(EnumPointTypes.CON.getPointType(), EnumPointTypes.GRP.getPointType(),
                    0, 30, VAR2_BANK_SIZE, 64, MAX_NUMBER, 32))
                {
                    // Example: type CON, panel 0, index 70 gives subPanel 0*4 + 6/16 + 1 = 1 and
                    // index 32 + 6 = 38 on SUB_NET_A.
                    this.type = EnumPointTypes.VAR_SUB_B.getPointType();
                }
                else if (this.checkSubnetReference(EnumPointTypes.VAR_SUB_B.getPointType(),
                    EnumPointTypes.RT.getPointType(), 0, 7, BANK_SIZE))
                {
                    this.type = EnumPointTypes.OUT.getPointType();
                }
                else if (this.checkSubnetReference(EnumPointTypes.VAR_SUB_B.getPointType(),
                    EnumPointTypes.RT.getPointType(), 8, 15, BANK_SIZE))
                {
                    // Example: type VAR_SUB_B (13), panel 9, index 5 falls in panels 8 to 15,
                    // giving subPanel 1*16 + 5/8 + 1 = 17, index 5, SUB_NET_A and type IN.
                    this.type = EnumPointTypes.IN.getPointType();
                }
                else if (this.checkSubnetReference(EnumPointTypes.VAR_SUB_B.getPointType(),
                    EnumPointTypes.RT.getPointType(), 16, 23, BANK_SIZE)
                    || this.checkSubnetReference(EnumPointTypes.TL.getPointType(), EnumPointTypes.AY.getPointType(),
                        0, 30, BANK_SIZE, 96, MAX_NUMBER, 32))
                {
                    this.type = EnumPointTypes.RT.getPointType();
                }
                else if (this.checkSubnetReference(EnumPointTypes.VAR_SUB_B.getPointType(),
                    EnumPointTypes.RT.getPointType(), 24, 31, BANK_SIZE))
                {
                    this.type = EnumPointTypes.TL.getPointType();
                }
                else if (this.checkSubnetReference(EnumPointTypes.AS.getPointType(), EnumPointTypes.WS.getPointType(),
                    0, 10, BANK_SIZE, 32, MAX_NUMBER, 0))
                {
                    this.type = EnumPointTypes.CON.getPointType();
                }
                else if (this.checkSubnetReference(EnumPointTypes.AS.getPointType(), EnumPointTypes.WS.getPointType(),
                    11, 16, WS_BANK_SIZE, 32, MAX_NUMBER, 0))
                {
                    this.type = EnumPointTypes.WS.getPointType();
                }
                else if (this.checkSubnetReference(EnumPointTypes.AS.getPointType(), EnumPointTypes.WS.getPointType(),
                    17, 19, AS_BANK_SIZE, 32, MAX_NUMBER, 0))
                {
                    this.type = EnumPointTypes.AS.getPointType();
                }
                else if (this.checkSubnetReference(EnumPointTypes.AS.getPointType(), EnumPointTypes.WS.getPointType(),
                    20, 26, PRG_BANK_SIZE, 32, 122, 0))
                {
                    this.type = EnumPointTypes.PRG.getPointType();
                }
                else if (this.checkSubnetReference(EnumPointTypes.AS.getPointType(), EnumPointTypes.WS.getPointType(),
                    27, 31, GRP_BANK_SIZE, 32, MAX_NUMBER, 0))
                {
                    this.type = EnumPointTypes.GRP.getPointType();
                }
                else
                {
                    this.net = Network.MAIN_NET;
                    this.subPanel = 0;
                }
            }
            else
            {
                // From a sub-panel mnemonic the received fields are swapped: the index field is
                // the sub-panel and the panel field is the point index.
                this.net = (panelMne.subA) ? Network.SUB_NET_A : Network.SUB_NET_B;
                this.subPanel = this.index;
                this.index = this.panel;
                
                if (!this.checkMainnetReference())
                {
                    // Shift the index into the bank of its variable type
                    int offset = 0;
                    // The cases fall through, so VAR_SUB_D adds 3 banks, VAR_SUB_C 2 and VAR_SUB_B
                    // 1; e.g. VAR_SUB_C with panel field 4 becomes index 4 + 64 = 68.
                    switch (EnumPointTypes.values()[this.type])
                    {
                        case VAR_SUB_D:
                            offset++;
                        case VAR_SUB_C:
                            offset++;
                        case VAR_SUB_B:
                            offset++;
                        default:
                            break;
                    }

                    this.index += offset * VAR_BANK_SIZE;
                }
            }

            if (this.net.equals(Network.MAIN_NET))
            {
                // Referencing the second set of VARB's on the main bus
                if (this.type == EnumPointTypes.VAR_MAIN_B.getPointType())
                {
                    // Example: received index 5 becomes 133; this also applies after a host
                    // reference turned a sub-panel name into a main-net one.
                    this.index += 128;
                }
            }
            else
            {
                // Sub-net points take the mnemonic's main panel as their panel.
                this.panel = panelMne.main;
            }
        }
    }

    private boolean checkSubnetReference(int typeMin, int typeMax, int panelMin, int panelMax, int bankSize,
        int iBase, int iMax, int indexOffset)
    {
        // Matches when the type is either code, the panel is in range and the index is at least
        // iBase; typeMin selects SUB_NET_A, typeMax SUB_NET_B.
        if ((this.type == typeMin) || (this.type == typeMax))
        {
            if ((this.panel >= panelMin) && (this.panel <= panelMax))
            {
                if (this.index >= iBase)
                {
                    // Each panel step covers (iMax - iBase) / bankSize sub-panels and each
                    // bankSize block of the index adds one more, numbered from 1; the remainder is
                    // the point index, shifted by indexOffset.
                    this.subPanel = (this.panel - panelMin) * ((iMax - iBase) / bankSize) + (this.index - iBase)
                        / bankSize + 1;
                    this.index = indexOffset + (this.index - iBase) % bankSize;
                    this.net = (this.type == typeMin) ? Network.SUB_NET_A : Network.SUB_NET_B;
                    return true;
                }
            }
        }

        return false;
    }

    private boolean checkMainnetReference()
    {
        // Sub-panel values 0, 125, 126 and 127 refer back to the host on the main net; other
        // values leave net as fromBin set it and return false.
        if ((this.subPanel == 0) || (this.subPanel == 125) || (this.subPanel == 126) || (this.subPanel == 127))
        {
            this.net = Network.MAIN_NET;
            int bank = 0;
            boolean upperBanks = false;

            // Indexes above 15 use the upper bank for the same sub-panel value; e.g. sub-panel 126
            // with index 20 uses bank 5, giving 20 + 80 = 100.
            if (this.index > 15)
            {
                upperBanks = true;
            }

            switch (this.subPanel)
            {
                case 0:
                    if (upperBanks)
                    {
                        bank = 3;
                    }

                    break;
                case 125:
                    bank = 3;

                    if (upperBanks)
                    {
                        bank = 6;
                    }

                    break;
                case 126:
                    bank = 2;

                    if (upperBanks)
                    {
                        bank = 5;
                    }

                    break;
                case 127:
                    bank = 1;

                    if (upperBanks)
                    {
                        bank = 4;
                    }
            }

            this.index += bank * HOST_REF_BANK;
            this.subPanel = 0;
            this.panel = this.host;
        }

        return this.net.equals(Network.MAIN_NET);
    }

    private boolean checkSubnetReference(int typeMin, int typeMax, int panelMin, int panelMax, int bankSize)
    {
        return this.checkSubnetReference(typeMin, typeMax, panelMin, panelMax, bankSize,
            0, MAX_NUMBER, 0);
    }

    /**
     * With validate set, the name is rebuilt from the decoded fields, which stay as they are.
     * Without it, the stored raw value is returned.
     */
    public byte[] getRawData(boolean validate)
    {
        byte[] tmp = new byte[2];

        if (validate)
        {
            // A scratch name is used so its setters pack the bits while this object's fields stay
            // unchanged.
            PointName tmpPanel = new PointName();
            int index = this.index;

            // Undoes the swap from fromBin: the panel field gets the index less its bank offset
            // and the index field gets the sub-panel, e.g. VAR_SUB_C index 68, sub-panel 3 gives
            // panel 4, index 3.
            if (this.subPanel != 0)
            {
                int offset = 0;
                
                switch (EnumPointTypes.values()[this.type])
                {
                    case VAR_SUB_D:
                        offset++;
                    case VAR_SUB_C:
                        offset++;
                    case VAR_SUB_B:
                        offset++;
                    default:
                        break;
                }

                index -= offset * VAR_BANK_SIZE;

                tmpPanel.setPanel(index);
                tmpPanel.setType(this.type);
                tmpPanel.setIndex(this.subPanel);
            }
            else
            {
                // The recipient expects 7 bits here
                
                // Referencing the second set of VARB's on the main bus
                if ((EnumPointTypes.values()[this.type]).equals(EnumPointTypes.VAR_MAIN_B))
                {
                    index -= 128;
                }

                tmpPanel.setPanel(this.panel);
                tmpPanel.setType(this.type);
                tmpPanel.setIndex(index);
            }

            // Low byte first, the order fromHex reads.
            tmp[0] = (byte) (tmpPanel.raw & 0x00FF);
            tmp[1] = (byte) ((tmpPanel.raw & 0xFF00) >> 8);
        }
        else
        {
            // The stored raw value, which holds the input as received unless a setter changed it.
            tmp[0] = (byte) (this.raw & 0x00FF);
            tmp[1] = (byte) ((this.raw & 0xFF00) >> 8);
        }

        return tmp;
    }

    public byte[] getRawData()
    {
        return this.getRawData(false);
    }

    public String getMnemonic(BitArray scm)
    {
        // Point numbers are shown from 1, so index 4 prints as 5.
        String mne = EnumPointTypes.values()[this.type].mneStr();
        Integer index = this.index + 1;
        String result = "";

        switch (this.net)
        {
            case MAIN_NET:
                // Example: main-net panel 2, type IN, index 4 with scm value 0 gives "2IN5";
                // sub-net panel 3, sub-panel 17 gives "3A17IN5".
                result = this.getRealPanel(scm.getInt()) + mne + index;
                break;
            case SUB_NET_A:
                result = this.panel + "A" + this.subPanel + mne + index;
                break;
            case SUB_NET_B:
                result = this.panel + "B" + this.subPanel + mne + index;
        }

        return result;
    }

    public String getPanelString(BitArray scm)
    {
        String result;

        switch (this.net)
        {
            case MAIN_NET:
                result = this.getRealPanel(scm.getInt());
                break;
            case SUB_NET_A:
                result = this.panel + "A" + this.subPanel;
                break;
            case SUB_NET_B:
                result = this.panel + "B" + this.subPanel;
                break;
            default:
                result = "";
        }

        return result;
    }

    private String getRealPanel(int scmValue)
    {
        int realPanel = this.panel;
        
        // Multiples of 32 are moved up by one bank
        if ((realPanel % 32) == 0 )
        {
            // Example: panel 0 becomes 32 and panel 32 becomes 64.
            realPanel = realPanel + 32;
        }
        
        // Incorporate the bank of the group panel
        if (this.groupPanel != 0)
        {
            // (groupPanel - 1) & 0x60 keeps the bank bits; e.g. group panel 40 adds 39 & 0x60 =
            // 32, so panel 5 becomes 37.
            realPanel += ((this.groupPanel - 1) & 0x60);
        }

        // Position within its 32-panel bank, 1 to 32; e.g. 37 gives 5 and 64 gives 32.
        int bankPanel = ((realPanel - 1) % 32) + 1;

        // Values 1 to 3 move the panel to another bank depending on where it lies; e.g. with 1,
        // panel 5 becomes 37 and panel 40 becomes 8. Value 0 keeps it, other values give the bank
        // position.
        switch (scmValue)
        {
            case 0:
                break;
            case 1:
                if (realPanel <= 32)
                {
                    realPanel = bankPanel + 32;
                }
                else
                {
                    realPanel = bankPanel;
                }
                break;
            case 2:
                if (realPanel <= 64)
                {
                    realPanel = bankPanel + 64;
                }
                else
                {
                    realPanel = bankPanel + 32;
                }

                break;
            case 3:
                if (realPanel <= 96)
                {
                    realPanel = bankPanel + 96;
                }
                else
                {
                    realPanel = bankPanel + 64;
                }
                break;
            default:
                realPanel = bankPanel;
        }
        
        return Integer.toString(realPanel);
    }

    public EnumPointTypes getPtType()
    {
        // Null only for a type code of 16 or more, which setType can store since it masks only
        // raw.
        return (this.type < EnumPointTypes.values().length) ? (EnumPointTypes.values()[this.type]) : null;
    }
}
