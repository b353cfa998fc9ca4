/*
 * Adds an "OWO Integration Menu" button to the options screen's button grid, injected just before
 * that grid is handed to the screen layout. The handler gets the grid's row adder through captured
 * locals and inserts a full-width button that opens OWOIntegrationScreen, passing the current
 * screen as its parent so that closing it returns here.
 */
package com.evrelor.client.mixin;

import com.evrelor.client.screen.OWOIntegrationScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_4185;
import net.minecraft.class_429;
import net.minecraft.class_437;
import net.minecraft.class_7845;
import net.minecraft.class_8667;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

@Environment(EnvType.CLIENT)
@Mixin(class_429.class)
public abstract class OptionScreenMixin extends class_437 {

    protected OptionScreenMixin(class_2561 title) {
        super(title);
    }

    /**
     * With CAPTURE_FAILSOFT, if the target method's locals do not match the parameter list below,
     * the injection is skipped rather than crashing the game, and the button simply does not
     * appear.
     */
    @Inject(
            method = "method_25426",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_8132;method_48999(Lnet/minecraft/class_8021;)Lnet/minecraft/class_8021;"
            ),
            locals = LocalCapture.CAPTURE_FAILSOFT
    )
    private void owo$addButtonToGrid(CallbackInfo ci,
                                     class_8667 directionalLayoutWidget,
                                     class_8667 directionalLayoutWidget2,
                                     class_7845 gridWidget,
                                     class_7845.class_7939 adder) {

        class_4185 customButton = class_4185.method_46430(
                class_2561.method_43470("OWO Integration Menu"),
                button -> field_22787.method_1507(new OWOIntegrationScreen(class_2561.method_43470("OWO Integration"), this))
        ).method_46432(310).method_46431();

        // Passing 2 makes the button span both grid columns, which fits its 310 width.
        adder.method_47613(customButton, 2);
    }
}
