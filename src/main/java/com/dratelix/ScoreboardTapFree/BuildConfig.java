package com.dratelix.ScoreboardTapFree;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
