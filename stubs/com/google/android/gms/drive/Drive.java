// Stand-in for the Drive API for Android of Google Play services (com.google.android.gms:play-services-drive,
// withdrawn by Google and served by no registry here). Only the sign-in scope the app asks for.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Scope;

public final class Drive {
    /** Access to the files this app creates or opens on the user's Drive. */
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");

    private Drive() {
    }
}
