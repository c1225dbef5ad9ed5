/*
 * Holds the field name that aggregate results are grouped by.
 */
package com.dorlenia.r4e.mobile.application.android.model.leaderboard;

public class GroupBy
{
    private String name;

    public GroupBy(String name){
        this.name = name;
    }
}
