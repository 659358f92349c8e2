package com.welbelix.pos;

/**
 * A store, under the name the report screens parse get_all_branch with.
 */
public class Branches extends Branch {
}
