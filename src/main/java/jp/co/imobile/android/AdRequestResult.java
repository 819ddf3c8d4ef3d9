package jp.co.imobile.android;

/** 広告リクエストの結果 (named by WVRequestListener; nothing calls a member). */
public class AdRequestResult {
}
