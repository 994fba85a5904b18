package com.brilabex.aura.data;

/**
 * Direction change sent to a connected car display; it carries nothing yet.
 */
public class DirectionStatus {
}
