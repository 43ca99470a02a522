package com.sqnetwork.voly;

/**
 * A request that failed on this side.
 */
public class ClientError extends VolleyError {
}
