package com.uzmap.pkg.uzkit.update;

import android.app.Application;

import com.uzmap.pkg.uzcore.config.FrameConfig;
import com.uzmap.pkg.uzkit.update.data.DataHandler;
import com.uzmap.pkg.uzkit.update.handler.BridgeHandler;
import com.uzmap.pkg.uzkit.update.handler.EventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The update kit of the main process: told of the app's start, resume and pause with the
 * running config.
 */
public class KitController {

    private final Application application;
    private final KitEnvironment environment;
    private final List<BridgeHandler> bridgeHandlers = new ArrayList<BridgeHandler>();
    private final List<EventHandler> eventHandlers = new ArrayList<EventHandler>();
    private final List<DataHandler> dataHandlers = new ArrayList<DataHandler>();
    private FrameConfig config;
    private double latitude, longitude;

    private KitController(Application application, KitEnvironment environment) {
        this.application = application;
        this.environment = environment;
    }

    public static KitController create(Application application, KitEnvironment environment) {
        return new KitController(application, environment);
    }

    public void startup(FrameConfig config) {
        this.config = config;
    }

    public void attach(FrameConfig config) {
        this.config = config;
    }

    public void resume(FrameConfig config) {
        this.config = config;
    }

    public void pause(FrameConfig config) {
        this.config = config;
    }

    public void updateLocation(double lat, double lon, FrameConfig config) {
        latitude = lat;
        longitude = lon;
    }

    public void addBridgeHandler(BridgeHandler handler) {
        bridgeHandlers.add(handler);
    }

    public void addEventHandler(EventHandler handler) {
        eventHandlers.add(handler);
    }

    public void addDataHandler(DataHandler handler) {
        dataHandlers.add(handler);
    }

    public void release() {
        bridgeHandlers.clear();
        eventHandlers.clear();
        dataHandlers.clear();
        config = null;
    }
}
