/*
 * Initialization stages in ascending value order. ModulesManager tests whether a stage has been
 * reached by comparing these values with >=.
 */
package com.garbelix.operations.migrate.utils.modules;

public enum ModuleStatus {

    UNKNOWN(-1),
    CREATED(1),
    PREINITED(2),
    ASYNCINITED(3),
    INITED(4);

    ModuleStatus(int value) {
        this.value = value;
    }

    public int value;

    public int getValue() {
        return value;
    }
}
