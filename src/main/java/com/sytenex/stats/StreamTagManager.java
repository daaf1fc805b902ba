/*
 * Builds a map of streaming metadata labels from a Metadata object and hands it to a shared
 * ReducedRequirementsStreamingAnalytics instance when playback of content or an ad starts.
 * newInstance lazily creates one manager and one analytics object, both held in static fields. A
 * prepare method must run before a play method, because each play call passes the current map, and
 * every prepare call replaces that map wholesale. Missing content values become the literal
 * "*null", so every label key is present in the full content map.
 */
package com.sytenex.stats;

import com.comscore.streaming.ReducedRequirementsStreamingAnalytics;
import com.sytenex.stats.model.Metadata;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public class StreamTagManager {

    private static StreamTagManager _INSTANCE = null;

    /**
     * Static and created only together with the first instance, so every caller shares one
     * analytics object.
     */
    private static ReducedRequirementsStreamingAnalytics streamingAnalytics;

    /**
     * Null until the first prepare call; each later prepare call replaces it rather than merging
     * into it.
     */
    private HashMap<String, String> metadata;


    //Dictionary Codes-----------------
    public static final String C_2 = "c2";
    public static final String C_3 = "c3";
    public static final String C_4 = "c4";
    public static final String C_6 = "c6";

    /**
     * Keys of the metadata map; prepareMetaData sets every one of them, along with C_2, C_3, C_4
     * and C_6.
     */
    public static final String NS_ST_IA = "ns_st_ia";
    public static final String NS_ST_CE = "ns_st_ce";
    public static final String NS_ST_CI = "ns_st_ci";
    public static final String NS_ST_CL = "ns_st_cl";
    public static final String NS_ST_SN = "ns_st_sn";
    public static final String NS_ST_GE = "ns_st_ge";
    public static final String NS_ST_EN = "ns_st_en";
    public static final String NS_ST_PU = "ns_st_pu";
    public static final String NS_ST_ST = "ns_st_st";
    public static final String NS_ST_PR = "ns_st_pr";
    public static final String NS_ST_STC = "ns_st_stc";
    public static final String NS_ST_EP = "ns_st_ep";
    public static final String NS_ST_DDT = "ns_st_ddt";
    public static final String NS_ST_TDT = "ns_st_tdt";
    public static final String NS_ST_TM = "ns_st_tm";
    public static final String NS_ST_LI = "ns_st_li";
    public static final String NS_ST_TY = "ns_st_ty";
    public static final String NS_ST_TI = "ns_st_ti";
    public static final String FP_OFFSET = "fp_offset";


    //Dictionary values
    public static final String VIDEO = "VIDEO_CLIENT_ID";
    /**
     * VIDEO and AUDIO are the two possible values of C_2.
     */
    public static final String AUDIO = "AUDIO_CLIENT_ID";
    /**
     * Codes written to NS_ST_STC when the station title matches one of the known names.
     */
    public static final String STATION_LA_1 = "1";
    public static final String STATION_LA_2 = "2";
    public static final String STATION_24H = "5001";
    public static final String STATION_CLAN = "5065";
    public static final String STATION_TDP = "5144";

    //CONTENT TYPE
    public static final String CONTENT_TYPE_COMPLET = "0001";
    /**
     * Codes written to NS_ST_TY by the content-type choice at the end of prepareMetaData.
     */
    public static final String CONTENT_TYPE_FRAGMENT = "0002";
    public static final String CONTENT_TYPE_EXTRA = "0003";
    public static final String CONTENT_TYPE_PROMOTIONAL = "0004";


    /**
     * Despite its name, this returns the same instance on every call after the first.
     */
    public static StreamTagManager newInstance() {
        if (_INSTANCE == null) {
            _INSTANCE = new StreamTagManager();
            streamingAnalytics = new ReducedRequirementsStreamingAnalytics();
        }
        return _INSTANCE;
    }

    public void prepareMetaData(Metadata info) {
        // A new map each time, so no value from a previous item or ad carries over.
        metadata = new HashMap<>();


        metadata.put(NS_ST_CI, info.getAssetId() != null ? info.getAssetId() : "*null");
        metadata.put(NS_ST_CL, info.getClipLenght() != null ? String.valueOf(info.getClipLenght()) : "*null");
        metadata.put(NS_ST_ST, info.getStationTitle() != null ? info.getStationTitle() : "*null");
        // Unlike the other fields, a missing publisher falls back to a fixed brand name instead of
        // "*null".
        metadata.put(NS_ST_PU, info.getPublisherBrandName() != null ? info.getPublisherBrandName() : "ExampleTV");
        metadata.put(NS_ST_PR, info.getProgramTitle() != null ? info.getProgramTitle() : "*null");
        metadata.put(NS_ST_EP, info.getEpisodeTitle() != null ? info.getEpisodeTitle() : "*null");
        metadata.put(NS_ST_SN, info.getEpisodeSeasonNumber() != null ? info.getEpisodeSeasonNumber() : "*null");
        metadata.put(NS_ST_EN, info.getEpisodeNumber() != null ? info.getEpisodeNumber() : "*null");
        metadata.put(NS_ST_GE, info.getContentGenre() != null ? info.getContentGenre() : "*null");
        metadata.put(NS_ST_TI, info.getTmsId() != null ? info.getTmsId() : "*null");

        // Boolean flags are sent as "1" or "0".
        metadata.put(NS_ST_IA, info.isIdenticalAdAssignmentFlag() ? "1" : "0");
        metadata.put(NS_ST_CE, info.isCompleteEpisodeFlag() ? "1" : "0");


        String date = "*null";
        if (info.getDigitalAirDate() != null) {
            // Locale.ENGLISH keeps the zero-padded year-month-day text independent of the device
            // locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            date = dateFormat.format(info.getDigitalAirDate());
        }

        metadata.put(NS_ST_DDT, date);


        // The same date variable is reused for the TV air date.
        date = "*null";
        if (info.getTvAirDate() != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            date = dateFormat.format(info.getTvAirDate());
        }

        metadata.put(NS_ST_TDT, date);


        metadata.put(C_3, info.getDictionaryClassification() != null ? info.getDictionaryClassification() : "*null");
        metadata.put(C_4, info.getUnusedDictionaryClassification() != null ? info.getUnusedDictionaryClassification() : "*null");
        metadata.put(C_6, info.getUnusedDictionaryClassification2() != null ? info.getUnusedDictionaryClassification2() : "*null");

        // Chosen only by whether a station title exists: present gives VIDEO, absent gives AUDIO.
        metadata.put(C_2, info.getStationTitle() != null ? VIDEO : AUDIO);


        String stationTitle = info.getStationTitle() != null ? info.getStationTitle() : "*null";
        String stationCode = "*null";

        // The match is exact and case-sensitive: "La1" gives "1", while "la1" or a missing title
        // stays "*null".
        if (stationTitle.equals("La1")) {
            stationCode = STATION_LA_1;
        } else if (stationTitle.equals("La2")) {
            stationCode = STATION_LA_2;
        } else if (stationTitle.equals("clan")) {
            stationCode = STATION_CLAN;
        } else if (stationTitle.equals("TDP")) {
            stationCode = STATION_TDP;
        } else if (stationTitle.equals("24H")) {
            stationCode = STATION_24H;
        }

        metadata.put(NS_ST_STC, stationCode);


        date = "*null";
        if (info.getTvAirDate() != null) {
            // The TV air date is formatted again, as 24-hour time: 9:05 pm becomes "21:05".
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            date = dateFormat.format(info.getTvAirDate());
        }

        metadata.put(NS_ST_TM, date);
        metadata.put(NS_ST_LI, info.isLiveStreamFlag() ? "1" : "0");

        // The offset is always sent as "*null".
        metadata.put(FP_OFFSET, "*null");


        String contentType;

        // Priority is promotional, then extra, then complete episode, else fragment. For example,
        // a promotional complete episode gets "0004", while NS_ST_CE is still "1".
        if (info.isPromotionalContentFlag()) {
            contentType = CONTENT_TYPE_PROMOTIONAL;
        } else if (info.isExtraContentFlag()) {
            contentType = CONTENT_TYPE_EXTRA;
        } else if (info.isCompleteEpisodeFlag()) {
            contentType = CONTENT_TYPE_COMPLET;
        } else {
            contentType = CONTENT_TYPE_FRAGMENT;
        }

        metadata.put(NS_ST_TY, contentType);


    }

    public void prepareMetaDataForAdvertisement(Metadata info) {
        // The ad map holds only the clip length; all content labels from the previous map are
        // discarded.
        metadata = new HashMap<>();

        metadata.put(NS_ST_CL, info.getClipLenght() != null ? String.valueOf(info.getClipLenght()) : "*null");

    }

    public void playVideoContentPart(int contentType) {
        // contentType is forwarded unchanged to the analytics library along with the current map.
        streamingAnalytics.playVideoContentPart(metadata, contentType);
    }

    public void playVideoAdvertisement(int adType) {
        streamingAnalytics.playVideoAdvertisement(metadata, adType);
    }

    public void endOfPlayback() {
        // Stops the analytics session but keeps the metadata map, so a later play call without a
        // prepare call reuses the same map.
        streamingAnalytics.stop();
    }


}
