package com.renvaria.coveaccess.fitness.model;

/**
 * Unit of ActivityDataModel's value; sent by name.
 */
public enum ActivityBaseUnit {
    STEPS
}
