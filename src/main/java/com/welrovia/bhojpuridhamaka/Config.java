/*
 * Process-wide static fields, with no locking, that pass values between screens: the database
 * links and the clip chosen in the list.
 */
package com.welrovia.bhojpuridhamaka;

public class Config {

    // The links from the database, cached by StartActivity.
    public static String jsonurllove;
    public static String jsonurlmoreapps;
    public static String jsonurldialog;
    public static String jsonurlchecker;

    // The clip index (1 to 8) that WebPlayActivity plays.
    public static int playwebvideo;
}
