package com.belvirex.toolkit.model;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * One player of a battle room, stored under "<room>/players/<key>". The database fills it through
 * the no-arg constructor and the public fields, so toMap() keys equal the field names.
 */
@IgnoreExtraProperties
public class MatchPlayer
{
    public String name;
    public int avatarIndex;
    public int avatarFrameIndex;
    public int wins;
    public int cups;
    public boolean online;

    public MatchPlayer() {}

    public MatchPlayer(String name, int avatarIndex, int avatarFrameIndex, int wins, int cups, boolean online)
    {
        this.name = name;
        this.avatarIndex = avatarIndex;
        this.avatarFrameIndex = avatarFrameIndex;
        this.wins = wins;
        this.cups = cups;
        this.online = online;
    }

    public Map<String, Object> toMap()
    {
        Map<String, Object> result = new HashMap<>();
        result.put("name", name);
        result.put("avatarIndex", avatarIndex);
        result.put("avatarFrameIndex", avatarFrameIndex);
        result.put("wins", wins);
        result.put("cups", cups);
        result.put("online", online);
        return result;
    }
}
