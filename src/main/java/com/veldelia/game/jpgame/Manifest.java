/*
 * Holds the Getui service permission name as a constant.
 */
package com.veldelia.game.jpgame;

public final class Manifest { 
    public static final class permission { 
        public static final String GetuiService="getui.permission.GetuiService";
    } 
}
