// Stand-in for Cobblemon's wheel Orientation.
package com.cobblemon.mod.common.client.gui.interact.wheel;

public enum Orientation { TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT }
