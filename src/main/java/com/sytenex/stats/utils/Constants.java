package com.sytenex.stats.utils;

public class Constants {

    //Prefijo de la categoria de Google Analytics
    public static final String ANDROID = "Android_";
}
