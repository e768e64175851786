/*
 * Passport scenarios with int codes binding 0 and login 1; the web view activity compares these
 * against the proxy's value.
 */
package com.syvitia.wrapper.sdk.account.iggpassport.bean;

public enum IGGPassportScenario {

    IGGPassportScenarioBinding(0),
    IGGPassportScenarioLogin(1);

    private int scenario;

    private IGGPassportScenario(int iggPassportScenario) {
        this.scenario = iggPassportScenario;
    }

    public int getScenario() {
        return scenario;
    }
}
