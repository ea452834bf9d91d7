/*
 * Stand-in for the outside library com.microchip.crownking, which no registry serves.
 * Written from its callers in this project: a plain pair of values.
 */
package com.microchip.crownking;

public class Pair<A, B> {

    public final A first;
    public final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
