/*
 * Two kinds of realtime match, CLASSIC_MATCH and LEVEL_MATCH, in that order.
 */
package com.belvirex.toolkit.model;

public enum RealtimeMatchType
{
    CLASSIC_MATCH,
    LEVEL_MATCH,
}
