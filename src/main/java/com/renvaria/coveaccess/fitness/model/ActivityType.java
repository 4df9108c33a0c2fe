package com.renvaria.coveaccess.fitness.model;

/**
 * Kind of activity a record counts; sent by name.
 */
public enum ActivityType {
    WALK
}
