package com.galmevo.rf.hutlon.baidufacelogin;

/**
 * Keys of the face login: the face cloud account (API key and secret key), the face set (group)
 * that holds this app's users, and the license of the on-phone face SDK. The values are
 * placeholders, to be replaced by the ones issued for the app.
 */
public class Config {
    /** Face cloud API key. */
    public static String apiKey = "YOUR_FACE_API_KEY";
    /** Face cloud secret key. */
    public static String secretKey = "YOUR_FACE_SECRET_KEY";
    /** Face set of the app's users (letters, digits and '_'). */
    public static String groupID = "lock_app_users";
    /** License of the face SDK on the phone. */
    public static String licenseID = "YOUR_FACE_LICENSE_ID";
    /** License file of the face SDK, in the app's assets. */
    public static String licenseFileName = "idl-license.face-android";
    /** Lowest likeness (0..100) that counts as the same face. */
    public static final int MATCH_SCORE = 80;
}
