package com.belvirex.toolkit.model;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * One member of a match group, stored under "<group>/members/<key>". The database fills it through
 * the no-arg constructor and the public fields, so toMap() keys equal the field names.
 */
@IgnoreExtraProperties
public class Member
{
    public String name;
    public int score;
    public int avatarIndex;
    public int avatarFrameIndex;

    public Member() {}

    public Member(String name, int score, int avatarIndex, int avatarFrameIndex)
    {
        this.name = name;
        this.score = score;
        this.avatarIndex = avatarIndex;
        this.avatarFrameIndex = avatarFrameIndex;
    }

    public Map<String, Object> toMap()
    {
        Map<String, Object> result = new HashMap<>();
        result.put("name", name);
        result.put("score", score);
        result.put("avatarIndex", avatarIndex);
        result.put("avatarFrameIndex", avatarFrameIndex);
        return result;
    }
}
