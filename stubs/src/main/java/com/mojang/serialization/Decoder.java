// Stand-in for DataFixerUpper's com.mojang.serialization.Decoder (not served here): empty, named
// only by the mixin handler's signature.
package com.mojang.serialization;

public interface Decoder<A> {
}
