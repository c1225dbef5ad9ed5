/*
 * One leaderboard row that Gson fills from aggregate results, using the JSON keys uID, sent,
 * uIDName, rcount, ravg and rank. isPlaceholder has no Gson annotations and is set through its own
 * setter. Rows sort by uIDName, ignoring case.
 */
package com.dorlenia.r4e.mobile.application.android.model.leaderboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LeaderboardData implements Serializable, Comparable<LeaderboardData> {
    private static final long serialVersionUID = -5532309240241728428L;

    /**
     * Boxed fields stay null when the JSON lacks the key, so unboxing a getter result can throw.
     */
    @SerializedName("uID")
    @Expose
    private Integer uID;

    @SerializedName("sent")
    @Expose
    private Integer sent;

    @SerializedName("uIDName")
    @Expose
    private String uIDName;

    @SerializedName("rcount")
    @Expose
    private Integer rcount;

    @SerializedName("ravg")
    @Expose
    private Double ravg;

    @SerializedName("rank")
    @Expose
    private Integer rank;

    /**
     * Marks a row as a placeholder rather than parsed data.
     */
    private boolean isPlaceholder;

    public Integer getUID() {
        return uID;
    }

    public void setUID(Integer uID) {
        this.uID = uID;
    }

    public Integer getSent() {
        return sent;
    }

    public void setSent(Integer sent) {
        this.sent = sent;
    }

    public String getUIDName() {
        return uIDName;
    }

    public void setUIDName(String uIDName) {
        this.uIDName = uIDName;
    }

    public Integer getRcount() {
        return rcount;
    }

    public void setRcount(Integer rcount) {
        this.rcount = rcount;
    }

    public Double getRavg() {
        return ravg;
    }

    /**
     * Takes a primitive double, so this setter cannot set the average back to null.
     */
    public void setRavg(double ravg) {
        this.ravg = ravg;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    /**
     * Compares the lowercased uIDName values; a row with a null uIDName on either side throws
     * NullPointerException.
     */
    public int compareTo(LeaderboardData leaderboardData) {
        return uIDName.toLowerCase().compareTo(leaderboardData.getUIDName().toLowerCase());
    }

    public void setIsPlaceholder(boolean isHeader){
        this.isPlaceholder = isHeader;
    }

    public boolean getIsPlaceholder(){
        return isPlaceholder;
    }

}
