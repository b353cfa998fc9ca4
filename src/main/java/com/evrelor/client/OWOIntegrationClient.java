/*
 * Sets up the client: it loads config, starts the receiver and the sensation bridge, and starts C#
 * communication with a connect message. It then loads the sensation library and the anatomy rects,
 * and sends the rects to the server on every world join. Damage packets are handed to the client
 * thread, where a lone UNKNOWN region is widened to all muscles before SensationManager runs. When
 * the client stops, an exit message is sent over the C# link.
 */
package com.evrelor.client;

import com.evrelor.body.BodyRegion;
import com.evrelor.client.CSharp.CSharpCommunication;
import com.evrelor.client.CSharp.runOWOReceiver;
import com.evrelor.client.config.OWOConfigManager;
import com.evrelor.client.custom_sensations.ClientSensationBridge;
import com.evrelor.client.screen.Configuration.AnatomyEditor.AnatomyEditorScreen;
import com.evrelor.client.screen.Configuration.Sensations.Editor.DevEnviorment.Logic.SensationManager;
import com.evrelor.network.DamageS2CPayload;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public class OWOIntegrationClient implements ClientModInitializer {
	public static final String MOD_ID = "owointegration";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
	/** Global intensity multiplier for all sensations. */
	public static double MASTER_INTENSITY = 100;

	@Override
	public void onInitializeClient() {
		OWOConfigManager.load();
		// Start the OWO receiver
		runOWOReceiver.start();
		ClientSensationBridge.register();

		// Start C# communication system for owo sensation processing
		try {
			// If start or the connect send throws, the rest of this block is skipped and only a
			// warning is logged; the setup below still runs.
			CSharpCommunication.INSTANCE.start();
			// Listen for C# communication ready status
			CSharpCommunication.INSTANCE.setReadyListener(ready -> {
			});
			// Send initial connect message
			com.google.gson.JsonObject connect = new com.google.gson.JsonObject();
			connect.addProperty("type", "connect");
			CSharpCommunication.sendJson(connect);
		} catch (Exception e) {
			LOGGER.warn("[OWO] Failed to start C# communication: {}", e.getMessage());
		}

		// The rects are loaded before the join handler is registered, so sendRectsToServer has
		// them when a world is joined.
		SensationManager.loadLibrary();
		// Load anatomy rects from disk
		AnatomyEditorScreen.loadRectsFromDisk();
		// Send anatomy rects to the server upon joining any world
		ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> AnatomyEditorScreen.sendRectsToServer());

		ClientPlayNetworking.registerGlobalReceiver(
				DamageS2CPayload.ID,
				(payload, context) -> {

					String damageType = payload.damageType();
					float amount = payload.amount();
					float rawAmount = payload.rawAmount();
					List<BodyRegion> regions = payload.regions();

					// The payload fields are read on the network thread, and the sensation call
					// runs on the client thread.
					context.client().execute(() -> {

						List<BodyRegion> regionsToSend = regions;

						// If the list contains ONLY "UNKNOWN", target all muscles
						if (regions != null && regions.size() == 1 && regions.getFirst() == BodyRegion.UNKNOWN)
						{
							// For example, [UNKNOWN] becomes the ten other regions, while
							// [UNKNOWN, ARM_L] and a null list pass through unchanged.
							regionsToSend = com.evrelor.body.AllMuscles.getAllMuscles();
						}

						SensationManager.onPlayerTakeDamage(
								damageType, amount, rawAmount, regionsToSend
						);
					});
				}
		);

		ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
            CSharpCommunication.sendExitMessage();
        });

	}

}
