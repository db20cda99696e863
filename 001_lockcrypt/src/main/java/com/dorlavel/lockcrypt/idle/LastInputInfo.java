package com.dorlavel.lockcrypt.idle;

import com.sun.jna.Structure;

/**
 * A placeholder for the Windows last input info structure.
 */
public final class LastInputInfo extends Structure {
}
