package isy.ogn.memol.mld;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
