// Stand-in for Minecraft 1.21.1's RegistryKey (intermediary net.minecraft.class_5321).
package net.minecraft;

public class class_5321<T> {
    private final class_2960 registry;
    private final class_2960 value;

    public class_5321(class_2960 registry, class_2960 value) {
        this.registry = registry;
        this.value = value;
    }

    /** The id of the registry that the key belongs to. */
    public class_2960 method_41185() {
        return registry;
    }

    /** The id of the entry. */
    public class_2960 method_29177() {
        return value;
    }
}
