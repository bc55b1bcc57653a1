// Stand-in for Paper's API (not the product): written from what JalnoVia calls, for the stand-in server.
package org.bukkit;

public enum Sound {
    UI_BUTTON_CLICK, UI_TOAST_CHALLENGE_COMPLETE, ENTITY_WITHER_SPAWN, ENTITY_PLAYER_LEVELUP,
    ENTITY_ZOMBIE_VILLAGER_CURE
}
