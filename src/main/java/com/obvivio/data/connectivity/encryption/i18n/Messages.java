/*
 * Exposes localized message strings for connection configuration errors, filled by NLS from the
 * named resource bundle when the class loads.
 */
package com.obvivio.data.connectivity.encryption.i18n;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.obvivio.data.connectivity.encryption.i18n.Messages";
    public static String CONNECTION_CONFIG_EXCEPTION_PROPERTIES_NOT_MATCHED;
    public static String CONNECTION_CONFIG_EXCEPTION_EXTENTION_NOT_FOUND;
    public static String CONNECTION_CONFIG_EXCEPTION_EXTENTION_NOT_SPECIFIED;
    static{
        // Sets each public static String field from the bundle entry whose key matches the field
        // name.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
        super();
    }
}
