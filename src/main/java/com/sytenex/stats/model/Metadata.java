/*
 * Mutable bean describing a clip, with a getter and setter for each field and no checks. Setters
 * store the values as given, and getters return those same values.
 */
package com.sytenex.stats.model;

import java.util.Date;

/**
 * Description of a clip for the stream tags. Absent (null) values are sent as "*null".
 */
public class Metadata {

    /**
     * String fields default to null until set.
     */
    private String assetId;
    /**
     * Boxed Long, so an unset length stays null rather than 0.
     */
    private Long clipLenght;
    private String stationTitle;
    private String publisherBrandName;
    private String programTitle;
    private String episodeTitle;
    private String episodeSeasonNumber;
    private String episodeNumber;
    private String contentGenre;
    /**
     * Stored under this name as given.
     */
    private String tmsId;
    /**
     * The flags are primitive booleans: they default to false and cannot be null.
     */
    private boolean identicalAdAssignmentFlag;
    private boolean completeEpisodeFlag;
    /**
     * Date objects are stored and returned by reference, so changing one later also changes what
     * this object holds.
     */
    private Date digitalAirDate;
    /**
     * Same reference handling as digitalAirDate.
     */
    private Date tvAirDate;
    /**
     * A free-form string; it is not checked against any list.
     */
    private String dictionaryClassification;
    /**
     * Kept with a getter and setter like the other fields.
     */
    private String unusedDictionaryClassification;
    private String unusedDictionaryClassification2;
    /**
     * Defaults to false like the other flags, so "not set" and "false" cannot be told apart.
     */
    private boolean liveStreamFlag;
    private boolean promotionalContentFlag;
    private boolean extraContentFlag;

    public String getAssetId() {
        return assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public Long getClipLenght() {
        return clipLenght;
    }

    public void setClipLenght(Long clipLenght) {
        this.clipLenght = clipLenght;
    }

    public String getStationTitle() {
        return stationTitle;
    }

    public void setStationTitle(String stationTitle) {
        this.stationTitle = stationTitle;
    }

    public String getPublisherBrandName() {
        return publisherBrandName;
    }

    public void setPublisherBrandName(String publisherBrandName) {
        this.publisherBrandName = publisherBrandName;
    }

    public String getProgramTitle() {
        return programTitle;
    }

    public void setProgramTitle(String programTitle) {
        this.programTitle = programTitle;
    }

    public String getEpisodeTitle() {
        return episodeTitle;
    }

    public void setEpisodeTitle(String episodeTitle) {
        this.episodeTitle = episodeTitle;
    }

    public String getEpisodeSeasonNumber() {
        return episodeSeasonNumber;
    }

    public void setEpisodeSeasonNumber(String episodeSeasonNumber) {
        this.episodeSeasonNumber = episodeSeasonNumber;
    }

    public String getEpisodeNumber() {
        return episodeNumber;
    }

    public void setEpisodeNumber(String episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    public String getContentGenre() {
        return contentGenre;
    }

    public void setContentGenre(String contentGenre) {
        this.contentGenre = contentGenre;
    }

    public String getTmsId() {
        return tmsId;
    }

    public void setTmsId(String tmsId) {
        this.tmsId = tmsId;
    }

    public boolean isIdenticalAdAssignmentFlag() {
        return identicalAdAssignmentFlag;
    }

    public void setIdenticalAdAssignmentFlag(boolean identicalAdAssignmentFlag) {
        this.identicalAdAssignmentFlag = identicalAdAssignmentFlag;
    }

    public boolean isCompleteEpisodeFlag() {
        return completeEpisodeFlag;
    }

    public void setCompleteEpisodeFlag(boolean completeEpisodeFlag) {
        this.completeEpisodeFlag = completeEpisodeFlag;
    }

    public Date getDigitalAirDate() {
        return digitalAirDate;
    }

    public void setDigitalAirDate(Date digitalAirDate) {
        // The caller's Date is kept, not copied.
        this.digitalAirDate = digitalAirDate;
    }

    public Date getTvAirDate() {
        return tvAirDate;
    }

    public void setTvAirDate(Date tvAirDate) {
        // The caller's Date is kept, not copied.
        this.tvAirDate = tvAirDate;
    }

    public String getDictionaryClassification() {
        return dictionaryClassification;
    }

    public void setDictionaryClassification(String dictionaryClassification) {
        this.dictionaryClassification = dictionaryClassification;
    }

    public String getUnusedDictionaryClassification() {
        return unusedDictionaryClassification;
    }

    public void setUnusedDictionaryClassification(String unusedDictionaryClassification) {
        this.unusedDictionaryClassification = unusedDictionaryClassification;
    }

    public String getUnusedDictionaryClassification2() {
        return unusedDictionaryClassification2;
    }

    public void setUnusedDictionaryClassification2(String unusedDictionaryClassification2) {
        this.unusedDictionaryClassification2 = unusedDictionaryClassification2;
    }

    public boolean isLiveStreamFlag() {
        return liveStreamFlag;
    }

    public void setLiveStreamFlag(boolean liveStreamFlag) {
        this.liveStreamFlag = liveStreamFlag;
    }

    public boolean isPromotionalContentFlag() {
        return promotionalContentFlag;
    }

    public void setPromotionalContentFlag(boolean promotionalContentFlag) {
        this.promotionalContentFlag = promotionalContentFlag;
    }

    public boolean isExtraContentFlag() {
        return extraContentFlag;
    }

    public void setExtraContentFlag(boolean extraContentFlag) {
        this.extraContentFlag = extraContentFlag;
    }
}
