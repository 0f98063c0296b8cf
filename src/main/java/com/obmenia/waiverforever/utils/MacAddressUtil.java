package com.obmenia.waiverforever.utils;

import androidx.annotation.Nullable;

import java.net.NetworkInterface;
import java.net.SocketException;

public class MacAddressUtil {

    /**
     * The hardware address of the named interface as lower-case "aa:bb:cc:dd:ee:ff", or null when
     * there is no such interface or it has no address.
     */
    @Nullable
    public static String getMacAddress(String interfaceName) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
            byte[] address = networkInterface == null ? null : networkInterface.getHardwareAddress();
            if (address == null) {
                return null;
            }

            StringBuilder builder = new StringBuilder();
            for (byte b : address) {
                if (builder.length() > 0) {
                    builder.append(':');
                }
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (SocketException e) {
            return null;
        }
    }
}
