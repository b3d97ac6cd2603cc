/*
 * Vendor-specific payload of a private transfer, encoded into requests and decoded from replies.
 */
package com.zenvinor.common.bacnet.services;

import java.util.ArrayList;

public abstract class PrivateTransferServiceParameters {

    public abstract byte [] decode(byte [] serviceParams, int currentIndex);
    public abstract ArrayList<String> encode();
}
