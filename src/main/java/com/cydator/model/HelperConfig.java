/*
 * A plain holder with public mutable fields and no behaviour of its own; other code reads it
 * through ConfigHolder.config, as PipConfigReader does for pipResumeMethods.
 */
package com.cydator.model;

import java.io.File;
import java.util.List;

/**
 * The game helper's config (ConfigHolder.config): the speed dialog's description, brand images and
 * feature switches.
 */
public class HelperConfig {
    /** The speed dialog's description; keyword, a part of it, links to url. */
    public String text;
    public String keyword;
    public String url;
    /** Brand image shown as the speed dialog's title, or null. */
    public File file;
    /** Brand image shown in the picture-in-picture guide, or null. */
    public File pipBrandFile;
    /** Methods called on the picture-in-picture view to keep it running (PipConfigReader), or null. */
    public List<String> pipResumeMethods;
    /**
     * Feature switches, 1 = on: the auto-click panel, its published plans, speed, picture-in-picture,
     * screen recording.
     */
    public int simulateClickEnabled;
    /**
     * Java int fields start at 0, so every switch is off until the config sets it to 1.
     */
    public int remotePlansEnabled;
    public int speedEnabled;
    public int pipEnabled;
    public int screenRecordEnabled;
}
