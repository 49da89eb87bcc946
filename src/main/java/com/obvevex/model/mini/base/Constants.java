/*
 * Shared values: the export folder path that is filled in at run time and read by the files
 * screen, the share-link host, and the key and value strings that logged events are built from.
 */
package com.obvevex.model.mini.base;

public class Constants {
    /** The export folder that MainActivity makes before it opens FilesActivity. */
    public static String exportPath;
    /** The share-link host; the template's share code follows it directly. */
    public static final String MAIN_HOST = "https://links.media.example/";

    /**
     * Keys of the parameter map that AppUtils.logEvent writes out, which appear in the log as
     * template_id=1459.
     */
    public static final String EVENT_PARAM_TEMPLATE_ID = "template_id";
    public static final String EVENT_PARAM_FUNCTION_TYPE = "function_type";
    public static final String EVENT_PARAM_IS_COMMUNITY = "is_community";
    /**
     * Values for the function_type key; a tap on the install dialog's button is expected to log
     * function_type=install.
     */
    public static final String PARAM_TEMPLATE_USE_FUNCTION_INSTALL = "install";
    public static final String PARAM_TEMPLATE_USE_FUNCTION_TEMPLATE = "template";
    /**
     * Event names that are written first on each logged line, ahead of the parameter map.
     */
    public static final String FIREBASE_EVENT_TEMPLATE_CLICK = "template_click";
    public static final String FIREBASE_EVENT_TEMPLATE_DETAIL_EXPOSURE_RATE = "template_detail_exposure_rate";
}
