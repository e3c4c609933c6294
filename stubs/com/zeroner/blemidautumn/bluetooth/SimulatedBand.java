// Stand-in for a health band, behind the stand-in SDK: a run places bands in range with a name, an
// address and today's steps. One at a time is connected; it takes each command written to it, in order,
// and while connected it sends its steps again whenever they change.
package com.zeroner.blemidautumn.bluetooth;

import java.util.ArrayList;
import java.util.List;

public class SimulatedBand {

    private static final List<SimulatedBand> IN_RANGE = new ArrayList<>();
    private static SimulatedBand sConnected;
    private static SuperBleSDK sLink;

    final String name;
    final String address;
    private int steps;
    private final List<byte[]> commands = new ArrayList<>();

    private SimulatedBand(String name, String address, int steps) {
        this.name = name;
        this.address = address;
        this.steps = steps;
    }

    public static synchronized SimulatedBand placeInRange(String name, String address, int steps) {
        SimulatedBand band = new SimulatedBand(name, address, steps);
        IN_RANGE.add(band);
        return band;
    }

    /** No band in range and none connected. */
    public static synchronized void clearRange() {
        IN_RANGE.clear();
        sConnected = null;
        sLink = null;
    }

    static synchronized List<SimulatedBand> inRange() {
        return new ArrayList<>(IN_RANGE);
    }

    static synchronized SimulatedBand find(String address) {
        for (SimulatedBand band : IN_RANGE) {
            if (band.address.equals(address)) {
                return band;
            }
        }
        return null;
    }

    static synchronized void connect(SimulatedBand band, SuperBleSDK link) {
        sConnected = band;
        sLink = link;
    }

    static synchronized SimulatedBand connected() {
        return sConnected;
    }

    synchronized void take(byte[] command) {
        commands.add(command);
    }

    /** The commands written to this band, in the order it took them. */
    public synchronized List<byte[]> getCommands() {
        return new ArrayList<>(commands);
    }

    synchronized int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        synchronized (this) {
            this.steps = steps;
        }
        if (connected() == this) {
            sLink.sendSteps(this);
        }
    }
}
