package com.google.android.gms.fitness.service;

/**
 * Stand-in for Google Play services' FitnessSensorServiceRequest (play-services-fitness, which no
 * registry here serves, and whose requests come from the Play services app, a host these machines
 * lack). The app only keeps a reference to one (CommonDataArea.registeredRequest), so nothing here
 * creates it.
 */
public class FitnessSensorServiceRequest {
    FitnessSensorServiceRequest() {
    }
}
