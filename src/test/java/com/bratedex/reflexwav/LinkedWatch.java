package com.bratedex.reflexwav;

import android.app.Application;
import android.content.Intent;

import com.bratedex.reflexwav.service.BleStartedService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.Watch;

/**
 * Test support: BleStartedService started for the bonded stand-in watch with its name and address,
 * as MainActivity starts it, once the initial sync has reached the watch (the calendar, "27 ...",
 * comes last).
 */
public class LinkedWatch {
    public static final String NAME = "FT-WAV 01", ADDRESS = "AA:BB:CC:DD:EE:01";
    public final Watch watch;
    public final ServiceController<BleStartedService> service;

    public LinkedWatch() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        watch = Watch.bond(app, NAME, ADDRESS);
        Intent intent = new Intent(app, BleStartedService.class)
                .putExtra(BleStartedService.BLE_DEVNAME, NAME).putExtra(BleStartedService.BLE_DEVID, ADDRESS);
        service = Robolectric.buildService(BleStartedService.class, intent).create().startCommand(0, 1);
        if (watch.waitFor("27 ", 20000) == null) {
            throw new AssertionError("no initial sync: " + watch.received());
        }
    }

    /** Sends a line from the watch and returns the next line the watch gets that starts with reply. */
    public String ask(String line, String reply) throws InterruptedException {
        watch.send(line);
        return watch.waitFor(reply, 10000);
    }
}
