// Stand-in for the Crashlytics crash reporter, which no registry reachable here serves. Not the
// real library: it keeps the user it is told about and reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static String userEmail;
    private static String userIdentifier;

    public static void setUserEmail(String email) {
        userEmail = email;
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }
}
