// Stand-in for the LinkedIn Mobile SDK (com.linkedin.platform.utils.Scope): the permissions a sign-in asks for.
// Sign-in is never granted here, so the permissions asked for are not kept.
package com.linkedin.platform.utils;

public class Scope {
    public static final LIPermission R_BASICPROFILE = new LIPermission();
    public static final LIPermission W_SHARE = new LIPermission();

    private Scope() {
    }

    public static Scope build(LIPermission... permissions) {
        return new Scope();
    }

    public static class LIPermission {
        private LIPermission() {
        }
    }
}
