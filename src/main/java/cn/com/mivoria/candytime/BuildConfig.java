package cn.com.mivoria.candytime;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
