package com.syroto.utils;

/**
 * The type of SyrotoUtils.syrotoConfig; nothing is called on it yet.
 */
public class Config {
}
