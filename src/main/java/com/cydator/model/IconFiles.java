package com.cydator.model;

import java.io.File;

/** The game helper's config (ConfigHolder.config): the speed dialog's description and brand image. */
public class IconFiles {
    /** The speed dialog's description; keyword, a part of it, links to url. */
    public String text;
    public String keyword;
    public String url;
    /** Brand image shown as the speed dialog's title, or null. */
    public File file;
    /** Feature switches, 1 = on: the auto-click panel and its published plans. */
    public int simulateClickEnabled;
    public int remotePlansEnabled;
}
