/*
 * Request body for the fitness config endpoint, holding four measurements as strings under the
 * JSON keys given in @SerializedName. Constructors set the fields, and the setters let callers
 * change them before sending. @Expose has effect only when Gson is built to exclude fields that
 * lack it.
 */
package com.renvaria.coveaccess.fitness.config.models.requestmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class FitnessConfigRequest implements Serializable {
    /**
     * Values are plain strings, so units and format are whatever the caller supplies. Nothing here
     * parses or validates them.
     */
    @SerializedName("height")
    @Expose
    private String height;
    @SerializedName("weight")
    @Expose
    private String weight;
    @SerializedName("walkingStrideLength")
    @Expose
    private String walkingStrideLength;
    @SerializedName("runningStrideLength")
    @Expose
    private String runningStrideLength;


    public FitnessConfigRequest(String height, String weight, String walkingStrideLength, String runningStrideLength) {
        this.height = height;
        this.weight = weight;
        this.walkingStrideLength = walkingStrideLength;
        this.runningStrideLength = runningStrideLength;
    }


    /**
     * Leaves runningStrideLength null. Gson drops null fields by default unless serializeNulls is
     * enabled, so that key would then be absent from the JSON.
     */
    public FitnessConfigRequest(String height, String weight, String walkingStrideLength) {
        this.height = height;
        this.weight = weight;
        this.walkingStrideLength = walkingStrideLength;

    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getWalkingStrideLength() {
        return walkingStrideLength;
    }

    public void setWalkingStrideLength(String walkingStrideLength) {
        this.walkingStrideLength = walkingStrideLength;
    }

    public String getRunningStrideLength() {
        return runningStrideLength;
    }

    public void setRunningStrideLength(String runningStrideLength) {
        this.runningStrideLength = runningStrideLength;
    }

}
