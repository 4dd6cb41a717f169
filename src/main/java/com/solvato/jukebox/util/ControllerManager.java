package com.solvato.jukebox.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Knows the controllers by their classes. A controller registered later replaces an earlier one
 * of the same class.
 */
public class ControllerManager {

    private static final ControllerManager instance = new ControllerManager();

    private final Map<Class<?>, UMController_AC> controllers = new ConcurrentHashMap<>();

    public static ControllerManager getInstance() {
        return instance;
    }

    void register(UMController_AC controller) {
        controllers.put(controller.getClass(), controller);
    }

    /**
     * The controller registered for exactly that class, or null if there is none.
     */
    public <T> T getController(Class<T> controllerClass) {
        return controllerClass.cast(controllers.get(controllerClass));
    }
}
