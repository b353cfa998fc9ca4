/*
 * Runs the server side: it registers the payload types, keeps each player's anatomy rects and ray
 * config from client packets, and on every third server tick sends each touching player one packet
 * naming the body regions hit. Both receivers hand their work to the server thread with execute.
 * Both maps are keyed by player UUID, and a player's entries are removed on disconnect. The static
 * execute method turns a damage event into a DamageS2CPayload, but only for a player; other
 * entities are ignored.
 */
package com.evrelor;

import com.evrelor.body.BodyRegion;
import com.evrelor.config.PlayerRayConfig;
import com.evrelor.network.AnatomyRectsC2SPayload;
import com.evrelor.network.DamageS2CPayload;
import com.evrelor.network.RayConfigC2SPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fabric calls onInitialize once; the maps and flags are static, so every connection shares them.
 */
public class OWOIntegration implements ModInitializer {

	public static final String MOD_ID = "owointegration";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	/**
	 * In the shown code this only gates the cleanup log on disconnect.
	 */
	public static boolean DEBUG = false;

	// Tunables

	public static double RAY_EXTENSION = 0.25;
	public static double DEBUG_RAY_STEP = 0.2;

	/**
	 * Written on the server thread by the receivers below and cleared on disconnect; a player who
	 * never sent a packet has no entry, so get returns null for them.
	 */
	public static final Map<UUID, List<AnatomyRectsC2SPayload.AnatomyRect>> PLAYER_ANATOMY_MAP = new ConcurrentHashMap<>();
	public static final Map<UUID, PlayerRayConfig> PLAYER_RAY_CONFIG = new ConcurrentHashMap<>();

	@Override
	public void onInitialize() {
		LOGGER.info("[OWOIntegration] Mod initialized");

		// The payload types are registered before the receivers below are bound to their ids.
		DamageS2CPayload.registerPayload();
		PayloadTypeRegistry.playC2S().register(AnatomyRectsC2SPayload.ID, AnatomyRectsC2SPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RayConfigC2SPayload.ID, RayConfigC2SPayload.CODEC);

		anatomyC2SPayload();
		configC2SPayload();
		registerTouchDamageTicker();

		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
			// If no player is attached to the handler, there is no UUID to clean up.
			if (handler.field_14140 == null) return;
			UUID uuid = handler.field_14140.method_5667();
			PLAYER_ANATOMY_MAP.remove(uuid);
			PLAYER_RAY_CONFIG.remove(uuid);
			if (DEBUG) {
				LOGGER.info("[OWOIntegration] Cleaned up stored config/anatomy for player {}", handler.field_14140.method_5477().getString());
			}
		});

	}

	private void anatomyC2SPayload() {
		ServerPlayNetworking.registerGlobalReceiver(
				AnatomyRectsC2SPayload.ID,
				(payload, context) -> {
					List<AnatomyRectsC2SPayload.AnatomyRect> incoming = payload.rects();
					// A null or empty list is dropped, and any earlier list for this player stays
					// in place.
					if (incoming == null || incoming.isEmpty()) return;

					// The store runs on the server thread, not on the network thread that
					// delivered the packet.
					context.server().execute(() -> {
						class_3222 player = context.player();

						// Clamp to 10 rects
						List<AnatomyRectsC2SPayload.AnatomyRect> toStore = incoming.size() > 10
								? List.copyOf(incoming.subList(0, 10))
								: List.copyOf(incoming);

						UUID uuid = player.method_5667();
						List<AnatomyRectsC2SPayload.AnatomyRect> prev = PLAYER_ANATOMY_MAP.get(uuid);
						// An equal list skips the put, so resent rects change nothing; 12 incoming
						// rects are first cut to the first 10 and then compared.
						if (java.util.Objects.equals(prev, toStore)) {
							return;
						}
						PLAYER_ANATOMY_MAP.put(uuid, toStore);
					});
				}
		);
	}

	private void configC2SPayload() {
		ServerPlayNetworking.registerGlobalReceiver(
				RayConfigC2SPayload.ID,
				(payload, context) -> {
					if (payload == null) return;

					context.server().execute(() -> {
						class_3222 player = context.player();
						// With a null payload or player there is nothing to store.
						if (player == null) return;

						UUID uuid = player.method_5667();
						// The payload is converted first, so equality is checked between
						// PlayerRayConfig values and not on the raw payload.
						PlayerRayConfig newCfg = PlayerRayConfig.fromPayload(payload);
						PlayerRayConfig prev = PLAYER_RAY_CONFIG.get(uuid);
						if (java.util.Objects.equals(prev, newCfg)) {
							return;
						}
						PLAYER_RAY_CONFIG.put(uuid, newCfg);
					});
				}
		);
	}

	private void registerTouchDamageTicker() {
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			// Run only every 3 ticks (every ~0.15s)
			if (server.method_3780() % 3 != 0) return;

			// Iterate all players on the server
			for (class_3222 player : server.method_3760().method_14571()) {
				if (!player.method_5805()) continue;

				// Find living non-player entities within a 0.2-block margin of the player's box
				class_238 playerBox = player.method_5829();
				// The 0.2 search margin is wider than the 0.1 touch margin below, so some mobs
				// found here never count as touching; the player itself and other players are left
				// out.
				List<class_1309> nearby = player.method_51469().method_8390(class_1309.class, playerBox.method_1014(0.2), e -> e != player && e.method_5805() && !(e instanceof class_3222));

				if (nearby.isEmpty()) continue;

				// Accumulators for this tick
				List<BodyRegion> tickDetectedRegions = new ArrayList<>();
				float minAmount = 1.0F;
				boolean isTouching = false;

				// Only check the 3 closest mobs
				nearby.sort(java.util.Comparator.comparingDouble(e -> e.method_5858(player)));
				int limit = Math.min(nearby.size(), 3);

				for (int i = 0; i < limit; i++) {
					class_1309 mob = nearby.get(i);

					// Check touch
					if (playerBox.method_1014(0.1).method_994(mob.method_5829())) {
						// One intersecting mob is enough to send a packet this tick, even if
						// region detection returns nothing.
						isTouching = true;

						// Detect which body regions the mob touches
						class_243 mobPos = mob.method_33571();
						List<BodyRegion> hits = com.evrelor.body.BodyRegionDetector.detectBodyRegions(
								player,
								mobPos,
								player.method_73189(),
								mob
						);

						if (!hits.isEmpty()) {
							// Filter duplicates before adding to main list
							for (BodyRegion r : hits) {
								// Keeps regions in first-seen order with one entry each, even when
								// several mobs hit the same region.
								if (!tickDetectedRegions.contains(r)) {
									tickDetectedRegions.add(r);
								}
							}
						}
					}
				}

				if (isTouching) {
					// Send 1 packet per player containing ALL touched regions
					// If tickDetectedRegions is empty (touched but geometry missed), we fall back to UNKNOWN
					if (tickDetectedRegions.isEmpty()) {
						// The client turns a list holding only UNKNOWN into every muscle.
						tickDetectedRegions.add(BodyRegion.UNKNOWN);
					}

					// Touch packets always carry the type touch and 1.0 for both amounts.
					DamageS2CPayload payload = new DamageS2CPayload("touch", 1.0F, 1.0F, tickDetectedRegions);
					ServerPlayNetworking.send(player, payload);
				}
			}
		});
	}


	/**
	 * Sends only when the entity is a server player, using dmgId's method_12832 string as the
	 * damage type; a null entity or any other entity sends nothing.
	 */
	public static void execute(class_1309 entity, MinecraftServer server, class_2960 dmgId, Float amount, List<BodyRegion> regions, Float lastRawDamage) {
		if (entity == null) return;

		if (entity instanceof class_3222 serverPlayer) {
			// build payload and send to this player
			DamageS2CPayload payload = new DamageS2CPayload(dmgId.method_12832(), amount, lastRawDamage,regions);
			ServerPlayNetworking.send(serverPlayer, payload);

		}

	}
}
