// Stand-in for Minecraft 1.21.1's RegistryOps (intermediary net.minecraft.class_6903): empty,
// named only by the mixin handler's signature.
package net.minecraft;

public class class_6903<T> {
}
