/*
 * Extends the app configuration with announcements, a maintenance notice, game flags, metadata, an
 * inform type and an app rating status, all held through plain accessors.
 */
package com.garbelix.operations.migrate.bean;

public class PrimaryAppConfig extends AppConfig {

    public GameAnnouncements announcements;
    public GameMaintenance maintenance;
    /**
     * Null means the flags are not set, which keeps that case apart from a value of 0.
     */
    public Integer gameFlags = null;

    public Integer getGameFlags() {
        return gameFlags;
    }

    public void setGameFlags(Integer gameFlags) {
        this.gameFlags = gameFlags;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public String metaData;

    /**
     * Starts empty rather than null, unlike appRatingStatus and metaData, which start null.
     */
    public String informType = "";

    public String appRatingStatus = null;

    public GameAnnouncements getAnnouncements() {
        return announcements;
    }

    public String getAppRatingStatus() {
        return appRatingStatus;
    }

    public String getInformType() {
        return informType;
    }

    public GameMaintenance getMaintenance() {
        return maintenance;
    }

    public void setAnnouncements(GameAnnouncements announcements) {
        this.announcements = announcements;
    }

    public void setAppRatingStatus(String appRatingStatus) {
        this.appRatingStatus = appRatingStatus;
    }

    public void setInformType(String informType) {
        this.informType = informType;
    }

    public void setMaintenance(GameMaintenance maintenance) {
        this.maintenance = maintenance;
    }
}
