package com.dorlenia.r4e.mobile.application.android.model.leaderboard;

public class Metric {

    private int metricType;
    private String name;

    /**
     * No getters or setters, so the values are set once here and read only by serialization.
     */
    public Metric(int metricType, String name){
        this.metricType = metricType;
        this.name = name;
    }
}
