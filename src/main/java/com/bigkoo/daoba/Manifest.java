package com.bigkoo.daoba;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.bigkoo.daoba.permission.JPUSH_MESSAGE";
    }
}
