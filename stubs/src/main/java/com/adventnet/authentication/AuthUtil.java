// Part of the sign-in stand-in (not the real sign-in service): the signed-in user of the request that
// the current thread serves. Outside a web request there is no user context at all.
package com.adventnet.authentication;

public final class AuthUtil
{
    private static final ThreadLocal<Long[]> USER = new ThreadLocal<>();

    private AuthUtil() {
    }

    /** Starts a request's user context; a null user id is an anonymous request. */
    public static void begin(Long userId) {
        USER.set(new Long[]{userId});
    }

    public static void end() {
        USER.remove();
    }

    public static boolean hasUserContext() {
        return USER.get() != null;
    }

    /** The signed-in user id, null when anonymous; throws outside a request. */
    public static Long getUserId() {
        Long[] user = USER.get();
        if (user == null) {
            throw new IllegalStateException("No user context on this thread");
        }
        return user[0];
    }
}
