package jp.co.imobile.android;

/** 広告のViewクラス (named by WVRequestListener; nothing calls a member). */
public class WV {
}
