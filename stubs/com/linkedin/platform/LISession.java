// Stand-in for the LinkedIn Mobile SDK (com.linkedin.platform.LISession): the sign-in session, never valid here.
package com.linkedin.platform;

public interface LISession {
    boolean isValid();
}
