package com.telvinia.fool5.models;

/**
 * A player at this device: moves come from card clicks and from the take and pass control
 */
public class PlayerLocal extends Player {

    public PlayerLocal(GameField gameField, String name, int avatarId) {
        super(gameField, name, avatarId);
    }
}
