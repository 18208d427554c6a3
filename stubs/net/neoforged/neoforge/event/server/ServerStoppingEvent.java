// Stand-in for NeoForge's server stopping event.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

/**
 * No getServer here, unlike NeoForge's event.
 */
public class ServerStoppingEvent extends Event {
}
