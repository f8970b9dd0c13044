/*
 * Plain holder for one user's entry: key, rank, display name, score and two avatar indices, all
 * set once by the constructor but left public and mutable.
 */
package com.belvirex.toolkit.model;

public class MatchItemData
{
    public String userKey;
    public int rank;
    public String name;
    public int score;
    public int avatarIndex;
    public int avatarFrameIndex;

    public MatchItemData(String userKey,
                         int rank,
                         String name,
                         int score,
                         int avatarIndex,
                         int avatarFrameIndex)

    {
        this.userKey = userKey;
        this.rank = rank;
        this.name = name;
        this.score = score;
        this.avatarIndex = avatarIndex;
        this.avatarFrameIndex = avatarFrameIndex;
    }

    @Override
    public String toString()
    {
        // Prints all six fields in a bracketed key=value list, for logging.
        return "[userKey=" + userKey + ", rank=" + rank + ", name=" + name + ", score=" + score + ", avatarIndex=" + avatarIndex + ", avatarFrameIndex=" + avatarFrameIndex + "]";
    }
}
