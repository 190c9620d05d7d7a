package com.calvodex.sdpod.v3api;

/** The operation an API request performs on its entity. */
public enum EntityOperation
{
    UPDATE
}
