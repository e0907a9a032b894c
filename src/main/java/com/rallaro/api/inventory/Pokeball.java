package com.rallaro.api.inventory;

/**
 * This represents the different types of pokeballs in the game
 */
public enum Pokeball {
    /**
     * Each constant carries the number stored in balltype; the four numbers run 1 to 4 in
     * declaration order.
     */
    POKEBALL(1), // Type 1
    GREATBALL(2), // Type 2
    ULTRABALL(3), // Type 3
    MASTERBALL(4); // Type 4

    private final int balltype;

    public int getBalltype() {
        return this.balltype;
    }

    Pokeball(int i) {
        this.balltype = i;
    }
}
