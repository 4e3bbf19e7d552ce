// Stand-in for the Paper API's DataComponentType: a kind of data an item stack holds.
package io.papermc.paper.datacomponent;

public interface DataComponentType {
    /**
     * A component that holds a value of type T.
     */
    interface Valued<T> extends DataComponentType {
    }
}
