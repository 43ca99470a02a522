/*
 * Models an account's login type as a value compared by name: three shared known types, with any
 * other name accepted as a new instance.
 */
package com.cyrelia.common.base;

import android.text.TextUtils;

/**
 * An account's login type, named as the server names it.
 */
public final class LoginType {

    public static final LoginType GUEST = new LoginType("guest");
    public static final LoginType STANDARD = new LoginType("standard");
    public static final LoginType PGS = new LoginType("pgs");

    public final String name;

    private LoginType(String name) {
        this.name = name;
    }

    /**
     * The known type of that name, or a third-party type; null for no name.
     */
    public static LoginType get(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // The match ignores case, so "GUEST" returns the shared GUEST instance.
        for (LoginType type : new LoginType[]{GUEST, STANDARD, PGS}) {
            if (type.name.equalsIgnoreCase(name)) {
                return type;
            }
        }
        // Unknown names become a new lowercased instance, so get("Email") and get("email") give
        // equal but distinct objects.
        return new LoginType(name.toLowerCase());
    }

    public String capitalize() {
        // Upper-cases only the first character, so "guest" becomes "Guest"; an empty name comes
        // back unchanged.
        return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    @Override
    public boolean equals(Object o) {
        // Equality rests on the name alone and is case-sensitive, which matches the lowercased
        // names that get creates.
        return o instanceof LoginType && ((LoginType) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
