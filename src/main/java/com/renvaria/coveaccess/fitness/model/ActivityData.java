/*
 * Wraps the day records in the object Gson turns into the request body, under the key
 * activityData.
 */
package com.renvaria.coveaccess.fitness.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of POST fitness/log: one record a day.
 */
public final class ActivityData {
    @SerializedName("activityData")
    @Expose
    private List<ActivityDataModel> activityData;

    /**
     * The list is stored as given, not copied.
     */
    public ActivityData(List<ActivityDataModel> activityData) {
        this.activityData = activityData;
    }
}
