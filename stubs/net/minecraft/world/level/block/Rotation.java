// stand-in for Minecraft's Rotation (host class): quarter turns clockwise
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    // turns a horizontal direction clockwise once per quarter turn; up and down stay
    public Direction rotate(Direction direction) {
        if (direction.getStepY() != 0) return direction;
        for (int i = 0; i < ordinal(); i++) direction = direction.getClockWise();
        return direction;
    }
}
