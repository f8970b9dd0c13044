/*
 * Firebase database model holding members keyed by string; stored fields without a matching
 * property are ignored on read.
 */
package com.belvirex.toolkit.model;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class Group
{
    public Map<String, Member> members = new HashMap<>();
}
