package com.xiaomi.mgp.sdk.model;

import java.io.Serializable;

/**
 * One module of the user center (7001 bind account, 7002 account management, 7003 real name).
 */
public class CenterModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int moduleId;

    public CenterModel(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getModuleId() {
        return moduleId;
    }
}
