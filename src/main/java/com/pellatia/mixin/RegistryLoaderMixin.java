package com.pellatia.mixin;

import com.google.gson.JsonElement;
import com.mojang.serialization.Decoder;
import com.pellatia.OreReducer;

import net.minecraft.class_2385;
import net.minecraft.class_5321;
import net.minecraft.class_6903;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Hooks RegistryLoader.parseAndAdd (intermediary class_7655.method_56915), where each datapack
 * registry JSON file is parsed: the parsed element is handed through {@link OreReducer} before
 * Minecraft decodes it. Names are intermediary, as the jar has no refmap.
 */
@Mixin(targets = "net.minecraft.class_7655")
public abstract class RegistryLoaderMixin {

    @ModifyVariable(
            method = "method_56915(Lnet/minecraft/class_2385;Lcom/mojang/serialization/Decoder;"
                    + "Lnet/minecraft/class_6903;Lnet/minecraft/class_5321;Lnet/minecraft/class_3298;"
                    + "Lnet/minecraft/class_9248;)V",
            at = @At("STORE"))
    private static JsonElement pellatia$reduceOres(JsonElement element, class_2385<?> registry,
            Decoder<?> decoder, class_6903<JsonElement> ops, class_5321<?> key) {
        return OreReducer.apply(key, element);
    }
}
