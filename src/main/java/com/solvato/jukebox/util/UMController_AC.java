package com.solvato.jukebox.util;

import javafx.fxml.Initializable;

/**
 * Base of every controller. FXMLLoader calls initialize on it, and each new controller is
 * registered with the {@link ControllerManager}, so others can find it by its class.
 */
public abstract class UMController_AC implements Initializable {

    public UMController_AC() {
        ControllerManager.getInstance().register(this);
    }

    public abstract void initView();
}
