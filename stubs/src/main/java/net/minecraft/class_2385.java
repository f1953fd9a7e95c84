// Stand-in for Minecraft 1.21.1's MutableRegistry (intermediary net.minecraft.class_2385): empty,
// named only by the mixin handler's signature.
package net.minecraft;

public interface class_2385<T> {
}
