// Part of the sign-in stand-in (not the real sign-in service): the user of the request the thread serves.
package com.adventnet.authentication;

public final class AuthUtil
{
    private static final ThreadLocal<Long[]> USER = new ThreadLocal<>();

    private AuthUtil() {
    }

    /** A null user id is anonymous. */
    public static void begin(Long userId) {
        USER.set(new Long[]{userId});
    }

    public static void end() {
        USER.remove();
    }

    public static boolean hasUserContext() {
        return USER.get() != null;
    }

    /** Null when anonymous; throws outside a request. */
    public static Long getUserId() {
        Long[] user = USER.get();
        if (user == null) {
            throw new IllegalStateException("No user context on this thread");
        }
        return user[0];
    }
}
